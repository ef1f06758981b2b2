package unnamed;

/**
 * Attribute ids kept as plain constants, like AppResources; they are pinned in public.xml. Each
 * array is sorted by id, as obtainStyledAttributes needs.
 */
public final class AttrIds {

	/**
	 * Attribute ids.
	 */
	public static final class Attrs {
		public static final int ringWidth = 2130771968;
		public static final int ringBackground = 2130771969;
		public static final int ringDrawable = 2130771970;
		public static final int topPanelHeight = 2130771971;
		public static final int expandedPanelHeight = 2130771972;
	}

	/**
	 * Attribute arrays and the index of each attribute in its array.
	 */
	public static final class Styleable {
		public static final int[] RingProgress = { Attrs.ringWidth, Attrs.ringBackground, Attrs.ringDrawable };
		public static final int RingProgress_ringWidth = 0;
		public static final int RingProgress_ringBackground = 1;
		public static final int RingProgress_ringDrawable = 2;
		public static final int[] StatusBarLayout = { Attrs.topPanelHeight, Attrs.expandedPanelHeight };
		public static final int StatusBarLayout_topPanelHeight = 0;
		public static final int StatusBarLayout_expandedPanelHeight = 1;
	}
}
