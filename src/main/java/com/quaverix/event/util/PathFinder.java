/*
 * Runs A* inside the constructor, over cells bounded by the bitmap's width and height. Every step
 * costs 1, and Manhattan distance is the estimate of the remaining cost. Each new PathFinder
 * replaces the static list, so getFinalRoadPath returns the walk of the latest search. A cell can
 * sit in the queue more than once, and an older entry is simply expanded again.
 */
package com.quaverix.event.util;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A* search for the shortest walk between two cells of a floor plan, stepping up, down, left or
 * right and never onto a non-walkable cell. Cells lie within the floor plan bitmap; blocked cells
 * are keyed "x_y". The walk, start and end included, is kept for getFinalRoadPath; it is empty when
 * no walk exists.
 */
public class PathFinder {
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private static ArrayList<Point> finalRoadPath = new ArrayList<>();

    public PathFinder(Point start, Point end, Bitmap floorPlan, ArrayList<String> nonWalkableCells) {
        // Reset first, so every early return leaves an empty list.
        finalRoadPath = new ArrayList<>();
        if (floorPlan == null) {
            return;
        }
        int width = floorPlan.getWidth();
        int height = floorPlan.getHeight();
        // Keys must match the form walkable builds: for example, cell (12, 7) is "12_7".
        Set<String> blocked = new HashSet<>(nonWalkableCells);
        if (!walkable(start, width, height, blocked) || !walkable(end, width, height, blocked)) {
            return;
        }

        HashMap<Point, Integer> cost = new HashMap<>();
        HashMap<Point, Point> cameFrom = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>();
        // A copy, so the maps and queue never hold the caller's Point. Point compares by x and y,
        // so the copy still equals end.
        Point first = new Point(start);
        cost.put(first, 0);
        open.add(new Node(first, distance(first, end)));

        while (!open.isEmpty()) {
            Point cell = open.poll().cell;
            // Manhattan distance never overestimates a four-way walk with unit steps, so the first
            // time end leaves the queue its cost is the least.
            if (cell.equals(end)) {
                List<Point> walk = new ArrayList<>();
                // Follows predecessors back from end. start has no predecessor, so the loop stops
                // there.
                for (Point step = cell; step != null; step = cameFrom.get(step)) {
                    walk.add(step);
                }
                Collections.reverse(walk);
                finalRoadPath.addAll(walk);
                return;
            }
            int stepCost = cost.get(cell) + 1;
            for (int[] step : STEPS) {
                Point next = new Point(cell.x + step[0], cell.y + step[1]);
                if (!walkable(next, width, height, blocked)) {
                    continue;
                }
                Integer known = cost.get(next);
                // Records a cell only when this route is strictly cheaper, and queues it with cost
                // plus estimate.
                if (known == null || stepCost < known) {
                    cost.put(next, stepCost);
                    cameFrom.put(next, cell);
                    open.add(new Node(next, stepCost + distance(next, end)));
                }
            }
        }
    }

    public static ArrayList<Point> getFinalRoadPath() {
        return finalRoadPath;
    }

    private static boolean walkable(Point cell, int width, int height, Set<String> blocked) {
        return cell.x >= 0 && cell.y >= 0 && cell.x < width && cell.y < height
                && !blocked.contains(cell.x + "_" + cell.y);
    }

    private static int distance(Point from, Point to) {
        // For example, from (2,3) to (5,1) the distance is 3 + 2 = 5.
        return Math.abs(from.x - to.x) + Math.abs(from.y - to.y);
    }

    private static class Node implements Comparable<Node> {
        final Point cell;
        final int estimate;

        Node(Point cell, int estimate) {
            this.cell = cell;
            this.estimate = estimate;
        }

        @Override
        public int compareTo(Node other) {
            // Orders by estimate alone; ties come out in no set order.
            return Integer.compare(estimate, other.estimate);
        }
    }
}
