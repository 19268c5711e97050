/*
 * Stand-in for recyclerview-v7's RecyclerView (not served here): a vertical LinearLayout that
 * asks its adapter for one view holder an item and binds them all; no recycling, no scrolling.
 * Item decorations draw over the items.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {

	public abstract static class Adapter<VH extends ViewHolder> {

		private RecyclerView attached;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (attached != null)
				attached.populate();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent) {
		}
	}

	public abstract static class LayoutManager {
	}

	private Adapter adapter;

	private final ArrayList<ItemDecoration> decorations = new ArrayList<ItemDecoration>();

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setHasFixedSize(boolean hasFixedSize) {
	}

	/**
	 * Ignored here: items always stack vertically, whereas RecyclerView lays out nothing until a
	 * layout manager is set.
	 */
	public void setLayoutManager(LayoutManager layout) {
	}

	public void addItemDecoration(ItemDecoration decor) {
		decorations.add(decor);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// RecyclerView calls a decoration's onDraw before its children; here it runs after them.
		for (ItemDecoration decor : decorations)
			decor.onDraw(canvas, this);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.attached = null;
		this.adapter = adapter;
		if (adapter != null)
			adapter.attached = this;
		populate();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	@SuppressWarnings("unchecked")
	private void populate() {
		removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
			adapter.onBindViewHolder(holder, i);
			addView(holder.itemView);
		}
	}
}
