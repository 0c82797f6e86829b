/*
 * Keeps a region/area tree built from flat route entries, plus two lists of [region index, child
 * index] pairs: a committed selection and a staged copy being edited. Callers add or remove staged
 * pairs, then commitStaged copies them into the selection, or resetStaged discards the edits by
 * copying back. Pairs are resolved through the tree into joined labels or codes, and
 * syncSelectionFlags mirrors the staged list onto the nodes' selected flags.
 */
package app.route;

import java.util.ArrayList;

public class RouteSelector {
    private String allCitiesLabel;
    private String allProvincesLabel;
    /**
     * MODE_NEWLINE is never assigned and so is 0; joinLabels treats only that value as newline
     * mode, and any other value, MODE_DEFAULT included, gives the short comma form.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_NEWLINE;
    protected ArrayList<int[]> selection;
    protected ArrayList<int[]> stagedSelection;
    protected ArrayList<RouteNode> routes;
    private String[] regionNames;

    public RouteSelector() {
        this.regionNames = new String[]{"서울", "인천", "대전", "부산", "광주", "울산", "대구"};
        this.allCitiesLabel = "시전체";
        this.allProvincesLabel = "도전체";
        this.routes = new ArrayList();
        this.selection = new ArrayList();
        this.stagedSelection = new ArrayList();
    }

    /**
     * Clears the target, then copies each pair into a new two-element array, so the lists share no
     * arrays and later edits to one list's pairs leave the other alone.
     */
    private void copyPairs(ArrayList<int[]> source, ArrayList<int[]> target) {
        try {
            int k;
            target.clear();
            k = source.size();
            for (int m = 0; m < k; m++) {
                int[] pair = source.get(m);
                int[] copy = new int[2];
                copy[0] = pair[0];
                copy[1] = pair[1];
                target.add(copy);
            }
        } catch (Exception e) {

        }
    }

    // Adds a new region whose first child is the given area
    private void addRegion(String code, String region, String area, boolean selected) {
        try {
            // The region's code is the first three characters of the area code. A shorter
            // code throws here and nothing is added.
            String regionCode = code.substring(0, 3);
            String regionLabel = appendSuffix(region);
            // The region node starts unselected, and the selected flag goes to its area child.
            // Example: area code 11010 gives region code 110.
            RouteNode regionNode = new RouteNode(regionCode, region, regionLabel, false);
            RouteNode areaNode = new RouteNode(code, area, area, selected);
            regionNode.addChild(areaNode);
            this.routes.add(regionNode);
        } catch (Exception e) {
        }
    }

    // Metropolitan cities get the "whole city" label, other regions the "whole province" label
    private String appendSuffix(String region) {
        boolean isMajor = false;
        try {
            for (int i = 0; i < this.regionNames.length; i++) {
                if (this.regionNames[i].equals(region)) {
                    isMajor = true;
                    break;
                }
            }
            StringBuilder sb = new StringBuilder();
            if (isMajor) {
                sb.append(region)
                        .append(this.allCitiesLabel);
            } else {
                sb.append(region)
                        .append(allProvincesLabel);
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return "";
    }

    public void addRoute(String code, String region, String area) {
        addRouteEntry(code, region, area, false);
    }

    /**
     * Only the last region is compared, so entries must arrive grouped by region. A-x, A-y, B-z,
     * A-w builds three region nodes, with A appearing twice.
     */
    public void addRouteEntry(String code, String region, String area, boolean selected) {
        try {
            int i = this.routes.size();
            if (i != 0) {
                RouteNode last = this.routes.get(i - 1);
                if (last.getName().equals(region)) {
                    RouteNode areaNode = new RouteNode(code, area, area, selected);
                    last.addChild(areaNode);
                    return;
                }
            }
            addRegion(code, region, area, selected);
        } catch (Exception e) {
        }
    }

    /**
     * The caller's array is stored itself, not copied. A null or non-pair array, or one equal to a
     * pair already staged, is ignored, so this path never adds duplicates.
     */
    public void stageSelection(int[] pair) {
        try {
            if (pair == null)
                return;
            if (pair.length != 2)
                return;
            int i = this.stagedSelection.size();
            for (int j = 0; j < i; j++) {
                int[] existing = this.stagedSelection.get(j);
                if ((pair[0] != existing[0]) || (pair[1] != existing[1]))
                    continue;
                return;
            }

            this.stagedSelection.add(pair);
        } catch (Exception e) {
        }
    }

    public void clearStaged() {
        this.stagedSelection.clear();
    }

    /**
     * Selection then holds fresh copies of the staged pairs, so further staging leaves it
     * unchanged until the next commit.
     */
    public void commitStaged() {
        copyPairs(this.stagedSelection, this.selection);
    }

    public void resetStaged() {
        copyPairs(this.selection, this.stagedSelection);
    }

    public String joinLabels(boolean staged, int mode) {
        try {
            ArrayList<int[]> list;
            if (staged) {
                list = this.stagedSelection;
            } else {
                list = this.selection;
            }
            StringBuilder builder = new StringBuilder(200);
            int i = list.size();
            for (int j = 0; j < i; j++) {
                RouteNode node = resolveRoute(list, j);
                // Short mode keeps the first two characters of each display name. A shorter label,
                // or a pair that resolves to null, throws, and the method returns an empty string.
                if (mode != MODE_NEWLINE) {
                    builder.append(node.getDisplayName().substring(0, 2));
                    if (j != i - 1)
                        builder.append(",");
                } else {
                    builder.append(node.getDisplayName());
                    if (j != i - 1)
                        builder.append("\n");
                }
            }

            // An empty list renders as a fixed fallback label rather than an empty string.
            if (builder.length() == 0)
                builder.append("전체");
            return builder.toString();
        } catch (Exception e) {
        }
        return "";
    }

    // Each pair holds a region index and a child index
    protected RouteNode resolveRoute(ArrayList<int[]> list, int index) {
        // Any out-of-range index, including a negative region index or a child index below -1,
        // ends as null; a child index of -1 yields the region itself.
        try {
            int[] pair = list.get(index);
            RouteNode region = this.routes.get(pair[0]);
            return region.getChild(pair[1]);
        } catch (Exception e) {
        }
        return null;
    }

    public String joinSelectedLabels(int mode) {
        return joinLabels(false, mode);
    }

    /**
     * Reads the committed selection, not the staged one; a region-wide pair contributes its
     * three-character region code. A pair resolving to null throws, and the whole result becomes
     * empty.
     */
    public String selectedCodes() {
        try {
            int i = this.selection.size();
            StringBuilder builder = new StringBuilder(200);
            for (int j = 0; j < i; j++) {
                RouteNode node = resolveRoute(this.selection, j);
                builder.append(node.getCode());
                if (j != i - 1)
                    builder.append(",");
            }
            return builder.toString();
        } catch (Exception e) {
        }
        return "";
    }

    public String getDelimiter() {
        return "^;^;^;^;";
    }

    /**
     * A negative index reaches ArrayList.get and throws instead of returning null.
     */
    public RouteNode getRoute(int index) {
        if ((this.routes != null) &&
                (index < this.routes.size()))
            return this.routes.get(index);

        return null;
    }

    public int routeCount() {
        if (this.routes == null)
            return 0;
        return this.routes.size();
    }

    public int stagedCount() {
        if (this.stagedSelection == null)
            return 0;
        return this.stagedSelection.size();
    }

    /**
     * Removes the first equal pair; since stageSelection rejects duplicates, that is normally the
     * only match.
     */
    public void unstage(int[] pair) {
        try {
            if (pair == null)
                return;
            if (pair.length != 2)
                return;

            int i = this.stagedSelection.size();
            for (int j = 0; j < i; j++) {
                int[] existing = this.stagedSelection.get(j);
                if ((pair[0] != existing[0]) || (pair[1] != existing[1]))
                    continue;
                this.stagedSelection.remove(j);
                return;
            }

        } catch (Exception e) {
        }
    }

    /**
     * All flags are cleared before the staged pairs set theirs, so nodes dropped from the staged
     * list lose their mark, and a region-wide pair marks the region node. A pair that no longer
     * resolves throws, leaving the later pairs unmarked.
     */
    public void syncSelectionFlags() {
        try {
            int i = this.routes.size();
            for (int j = 0; j < i; j++) {
                RouteNode region = this.routes.get(j);
                region.setSelected(false);
                int k = region.getChildCount();
                if (k > 0)
                    for (int m = 0; m < k; m++) {
                        RouteNode child = region.getChild(m);
                        child.setSelected(false);
                    }

            }

            int n = this.stagedSelection.size();
            for (int index = 0; index < n; index++) {
                RouteNode node = resolveRoute(this.stagedSelection, index);
                node.setSelected(true);
            }

        } catch (Exception e) {
        }
    }
}
