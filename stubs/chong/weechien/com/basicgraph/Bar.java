// Stand-in for Bar of basicgraph (chong.weechien.com.basicgraph), a graph module of the original
// project that was never published: one bar of a BarGraph, its name, value and colour.
package chong.weechien.com.basicgraph;

public class Bar {
    String name = "";
    float value;
    int color;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
