// Stand-in for PieSlice of basicgraph (chong.weechien.com.basicgraph), a graph module of the
// original project that was never published: one slice of a PieGraph, its value, title and colour.
package chong.weechien.com.basicgraph;

public class PieSlice {
    float value;
    String title = "";
    int color;

    public void setValue(float value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
