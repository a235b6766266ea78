package android.app;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * One row of an icon context menu: its label, its icon resource (-1 for none) and the tag the
 * adapter reports as the row's item id.
 */
public class IconContextMenuItem {

	public final CharSequence text;
	public final int imgResource;
	public final Drawable image;
	public final int actionTag;

	public IconContextMenuItem(Resources res, CharSequence text, int imageResourceId, int actionTag) {
		this.text = text;
		this.imgResource = imageResourceId;
		this.image = imageResourceId != -1 ? res.getDrawable(imageResourceId) : null;
		this.actionTag = actionTag;
	}
}
