/*
 * A node in a two-level tree of regions and their areas, carrying a code, a name, a display label
 * and a mutable selection flag that RouteSelector sets.
 */
package app.route;

import java.util.ArrayList;

public class RouteNode {
    private String code;
    private String name;
    private String displayName;
    private ArrayList<RouteNode> children = new ArrayList();
    private boolean selected;

    /**
     * Package-private, so nodes can be constructed only from within app.route.
     */
    RouteNode(String code, String name, String displayName, boolean selected) {
        this.code = code;
        this.name = name;
        this.displayName = displayName;
        this.selected = selected;
    }

    public void addChild(RouteNode child) {
        this.children.add(child);
    }

    // -1 stands for the node itself
    public RouteNode getChild(int index) {
        if (index == -1)
            return this;
        // Indexes past the end give null, but negatives other than -1 reach ArrayList.get and
        // throw.
        if (index < this.children.size())
            return this.children.get(index);
        return null;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
