package android.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of an icon context menu dialog. Each row is the given layout, whose root is a TextView:
 * it shows the item's label with its icon on the left. getItemId is the item's action tag.
 */
public class IconMenuAdapter2 extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int layoutRes;
	private final List<IconContextMenuItem> items;

	public IconMenuAdapter2(Context context, int layoutRes, List<IconContextMenuItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IconContextMenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).actionTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layoutRes, parent, false));
		IconContextMenuItem item = getItem(position);
		row.setText(item.text);
		row.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
		return row;
	}
}
