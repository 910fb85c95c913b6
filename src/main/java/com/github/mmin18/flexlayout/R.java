package com.github.mmin18.flexlayout;

public final class R {
	public static final class attr {
		public static final int layout_bottom = 0x7f01005b;
		public static final int layout_centerX = 0x7f01005c;
		public static final int layout_centerY = 0x7f01005d;
		public static final int layout_height = 0x7f01005f;
		public static final int layout_left = 0x7f010058;
		public static final int layout_right = 0x7f010059;
		public static final int layout_top = 0x7f01005a;
		public static final int layout_width = 0x7f01005e;
	}
	public static final class styleable {
		public static final int[] FlexLayout_Layout = {
			R.attr.layout_left, R.attr.layout_right, R.attr.layout_top,
			R.attr.layout_bottom, R.attr.layout_centerX, R.attr.layout_centerY,
			R.attr.layout_width, R.attr.layout_height };
		public static final int FlexLayout_Layout_layout_bottom = 3;
		public static final int FlexLayout_Layout_layout_centerX = 4;
		public static final int FlexLayout_Layout_layout_centerY = 5;
		public static final int FlexLayout_Layout_layout_height = 7;
		public static final int FlexLayout_Layout_layout_left = 0;
		public static final int FlexLayout_Layout_layout_right = 1;
		public static final int FlexLayout_Layout_layout_top = 2;
		public static final int FlexLayout_Layout_layout_width = 6;
	}
}
