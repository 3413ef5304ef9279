/*
 * Declares fixed int identifiers, one per named dimension, for sizes used by browser action
 * context menus, compat-styled buttons and notification layouts. The class holds no methods or
 * state, and its only contract is that each name keeps the value its callers were built against.
 */
package androidx.browser;

/**
 * Every field is a static final int with a constant initializer, so Java inlines these values into
 * the code that reads them. Editing a number here does not update callers compiled earlier.
 */
public final class R$dimen {
	public static final int browser_actions_context_menu_max_width = 2131099731;
	public static final int browser_actions_context_menu_min_padding = 2131099732;
	public static final int compat_button_inset_horizontal_material = 2131099736;
	public static final int compat_button_inset_vertical_material = 2131099737;
	public static final int compat_button_padding_horizontal_material = 2131099738;
	public static final int compat_button_padding_vertical_material = 2131099739;
	public static final int compat_control_corner_material = 2131099740;
	public static final int compat_notification_large_icon_max_height = 2131099741;
	public static final int compat_notification_large_icon_max_width = 2131099742;
	public static final int notification_action_icon_size = 2131099760;
	public static final int notification_action_text_size = 2131099761;
	public static final int notification_big_circle_margin = 2131099762;
	public static final int notification_content_margin_start = 2131099763;
	public static final int notification_large_icon_height = 2131099764;
	public static final int notification_large_icon_width = 2131099765;
	public static final int notification_main_column_padding_top = 2131099766;
	public static final int notification_media_narrow_margin = 2131099767;
	public static final int notification_right_icon_size = 2131099768;
	public static final int notification_right_side_padding_top = 2131099769;
	public static final int notification_small_icon_background_padding = 2131099770;
	public static final int notification_small_icon_size_as_large = 2131099771;
	public static final int notification_subtext_size = 2131099772;
	public static final int notification_top_pad = 2131099773;
	public static final int notification_top_pad_large_text = 2131099774;
}
