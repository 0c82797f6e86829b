package app.barrier;

import app.solver.LinearSolver;

import java.util.ArrayList;

/**
 * Base layout container class
 */
public class WidgetContainer extends LayoutWidget {

	public ArrayList<LayoutWidget> children = new ArrayList<>();

	/**
	 * Resolve any children of this container that are containers themselves.
	 */
	public void resolveContainers() {
		// Recurses depth-first through nested containers.
		if (children == null) {
			return;
		}
		final int count = children.size();
		for (int i = 0; i < count; i++) {
			LayoutWidget widget = children.get(i);
			if (widget instanceof WidgetContainer) {
				((WidgetContainer) widget).resolveContainers();
			}
		}
	}

	/**
	 * Only the first occurrence is removed. The parent is cleared even if the widget was not in
	 * the list.
	 */
	public void removeChild(LayoutWidget widget) {
		children.remove(widget);
		widget.setParent(null);
	}

	public void removeAllChildren() {
		children.clear();
	}

	@Override
	public void reset() {
		children.clear();
		super.reset();
	}

	@Override
	public void addChildrenToSolver(LinearSolver system) {
		// The container's own contribution comes first, then each child in list order.
		super.addChildrenToSolver(system);
		int count = children.size();
		for (int i = 0; i < count; i++) {
			LayoutWidget widget = children.get(i);
			widget.addChildrenToSolver(system);
		}
	}
	
	public void addChild(LayoutWidget widget) {
		// A widget with a parent is moved. That parent must be a WidgetContainer or the cast
		// throws. Re-adding to this container removes the earlier entry, leaving one.
		children.add(widget);
		if (widget.getParent() != null) {
			WidgetContainer container = (WidgetContainer) widget.getParent();
			container.removeChild(widget);
		}
		widget.setParent(this);
	}
}
