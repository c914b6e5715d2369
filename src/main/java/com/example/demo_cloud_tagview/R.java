package com.example.demo_cloud_tagview;

public final class R {
	public static final class attr {
		public static final int lineMargin = 0x7f01003b;
		public static final int tagMargin = 0x7f01003c;
		public static final int tcvBackground = 0x7f01002d;
		public static final int tcvBorder = 0x7f01002f;
		public static final int tcvBorderItem = 0x7f010031;
		public static final int tcvCanTagClick = 0x7f010039;
		public static final int tcvEndText = 0x7f010037;
		public static final int tcvItemBorderHorizontal = 0x7f010033;
		public static final int tcvItemBorderVertical = 0x7f010032;
		public static final int tcvRightResId = 0x7f010038;
		public static final int tcvShowEndText = 0x7f010035;
		public static final int tcvShowRightImg = 0x7f010036;
		public static final int tcvSingleLine = 0x7f010034;
		public static final int tcvTagResId = 0x7f01003a;
		public static final int tcvTextColor = 0x7f01002e;
		public static final int tcvTextSize = 0x7f010030;
		public static final int textPaddingBottom = 0x7f010040;
		public static final int textPaddingLeft = 0x7f01003d;
		public static final int textPaddingRight = 0x7f01003e;
		public static final int textPaddingTop = 0x7f01003f;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f0a000d;
		public static final int activity_vertical_margin = 0x7f0a000e;
	}

	public static final class drawable {
		public static final int arrow_right = 0x7f02000c;
		public static final int ic_launcher = 0x7f0200ef;
		public static final int tag_background = 0x7f0201ac;
	}

	public static final class id {
		public static final int action_settings = 0x7f060234;
		public static final int tag = 0x7f0601f2;
		public static final int tv_tag_item_contain = 0x7f0601f3;
		public static final int tv_tag_item_delete = 0x7f0601f4;
	}

	public static final class layout {
		public static final int item_tag = 0x7f03009b;
		public static final int tagview_item = 0x7f0300c2;
	}

	public static final class menu {
		public static final int menu_main = 0x7f0e0005;
	}

	public static final class string {
		public static final int action_settings = 0x7f0c0002;
		public static final int app_name = 0x7f0c0000;
		public static final int hello_world = 0x7f0c0001;
	}

	public static final class styleable {
		public static final int[] TagCloudView = { 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a };
		public static final int TagCloudView_tcvBackground = 0x00000000;
		public static final int TagCloudView_tcvBorder = 0x00000002;
		public static final int TagCloudView_tcvBorderItem = 0x00000004;
		public static final int TagCloudView_tcvCanTagClick = 0x0000000c;
		public static final int TagCloudView_tcvEndText = 0x0000000a;
		public static final int TagCloudView_tcvItemBorderHorizontal = 0x00000006;
		public static final int TagCloudView_tcvItemBorderVertical = 0x00000005;
		public static final int TagCloudView_tcvRightResId = 0x0000000b;
		public static final int TagCloudView_tcvShowEndText = 0x00000008;
		public static final int TagCloudView_tcvShowRightImg = 0x00000009;
		public static final int TagCloudView_tcvSingleLine = 0x00000007;
		public static final int TagCloudView_tcvTagResId = 0x0000000d;
		public static final int TagCloudView_tcvTextColor = 0x00000001;
		public static final int TagCloudView_tcvTextSize = 0x00000003;
		public static final int[] TagView = { 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040 };
		public static final int TagView_lineMargin = 0x00000000;
		public static final int TagView_tagMargin = 0x00000001;
		public static final int TagView_textPaddingBottom = 0x00000005;
		public static final int TagView_textPaddingLeft = 0x00000002;
		public static final int TagView_textPaddingRight = 0x00000003;
		public static final int TagView_textPaddingTop = 0x00000004;
	}
}
