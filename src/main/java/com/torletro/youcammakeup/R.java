package com.torletro.youcammakeup;

public final class R {
    private R() {}
    public static final class attr {
        public static final int child_height = 2130903215;
        public static final int child_left = 2130903216;
        public static final int child_top = 2130903217;
        public static final int child_width = 2130903218;
        public static final int extras_category_image = 2130903465;
        public static final int extras_category_name = 2130903466;
        public static final int extras_category_quantity = 2130903467;
        public static final int extras_text_color = 2130903468;
        public static final int guideline_height = 2130903538;
        public static final int guideline_width = 2130903539;
        public static final int ignoreHeight = 2130903573;
        public static final int ignoreWidth = 2130903574;
        public static final int layout_x = 2130903704;
        public static final int layout_y = 2130903705;
        public static final int panelTitle = 2130903886;
        public static final int reference_height = 2130903932;
        public static final int reference_width = 2130903933;
        public static final int self_btt = 2130903958;
        public static final int self_height = 2130903959;
        public static final int self_left = 2130903960;
        public static final int self_rtl = 2130903961;
        public static final int self_top = 2130903962;
        public static final int self_width = 2130903963;
        public static final int sourceHDP = 2130904001;
        public static final int sourceWDP = 2130904002;
        public static final int useDeviceDP = 2130904229;

        private attr() {}
    }

    public static final class id {
        public static final int DownloadItemTag = 2131230724;
        public static final int ExpandableEmptyChildViewTag = 2131230725;
        public static final int OpenSourceLicenseContainer = 2131230729;
        public static final int SkinCarePinnedHeaderList = 2131230735;
        public static final int dialogContainer = 2131230987;
        public static final int maskContainer = 2131231178;

        private id() {}
    }

    public static final class string {
        public static final int BUILD_NUMBER;
        public static final int FN_ENABLE_INPUT_SKU_SECRET_IDS;
        public static final int FN_STORE_NAME = 2131820546;
        public static final int SR_NUMBER;
        public static final int VERSION_TYPE;
        public static final int common_error_item_does_not_exist = 2131820608;
        public static final int common_perfect_style;
        public static final int lipstick_pattern_gloss = 2131820659;
        public static final int lipstick_pattern_matte = 2131820660;
        public static final int lipstick_pattern_metallic = 2131820661;
        public static final int lipstick_pattern_satin = 2131820662;
        public static final int lipstick_pattern_sheer = 2131820663;
        public static final int lipstick_pattern_shimmer = 2131820664;

        private string() {}
        
        static {
            BUILD_NUMBER = 2131820544;
            FN_ENABLE_INPUT_SKU_SECRET_IDS = 2131820545;
            SR_NUMBER = 2131820547;
            VERSION_TYPE = 2131820548;
            common_perfect_style = 2131820610;
        }
    }

    public static final class styleable {
        public static final int AutoResizeLayout[] = {
            2130903573, 2130903574, 2130904001, 2130904002, 2130904229
        };
        public static final int AutoResizeLayout_ignoreHeight = 0;
        public static final int AutoResizeLayout_ignoreWidth = 1;
        public static final int AutoResizeLayout_sourceHDP = 2;
        public static final int AutoResizeLayout_sourceWDP = 3;
        public static final int AutoResizeLayout_useDeviceDP = 4;
        public static final int ChildPosAndSizeLayoutArgs[] = {
            2130903215, 2130903216, 2130903217, 2130903218
        };
        public static final int ChildPosAndSizeLayoutArgs_child_height = 0;
        public static final int ChildPosAndSizeLayoutArgs_child_left = 1;
        public static final int ChildPosAndSizeLayoutArgs_child_top = 2;
        public static final int ChildPosAndSizeLayoutArgs_child_width = 3;
        public static final int ChildProportionLayoutArgs[] = {
            2130903932, 2130903933, 2130903958, 2130903959, 2130903960, 2130903961, 2130903962, 2130903963
        };
        public static final int ChildProportionLayoutArgs_reference_height = 0;
        public static final int ChildProportionLayoutArgs_reference_width = 1;
        public static final int ChildProportionLayoutArgs_self_btt = 2;
        public static final int ChildProportionLayoutArgs_self_height = 3;
        public static final int ChildProportionLayoutArgs_self_left = 4;
        public static final int ChildProportionLayoutArgs_self_rtl = 5;
        public static final int ChildProportionLayoutArgs_self_top = 6;
        public static final int ChildProportionLayoutArgs_self_width = 7;
        public static final int CollageLayout_Layout[] = {
            2130903704, 2130903705
        };
        public static final int CollageLayout_Layout_layout_x = 0;
        public static final int CollageLayout_Layout_layout_y = 1;
        public static final int ExtrasItemViewArgs[] = {
            2130903465, 2130903466, 2130903467, 2130903468
        };
        public static final int ExtrasItemViewArgs_extras_category_image = 0;
        public static final int ExtrasItemViewArgs_extras_category_name = 1;
        public static final int ExtrasItemViewArgs_extras_category_quantity = 2;
        public static final int ExtrasItemViewArgs_extras_text_color = 3;
        public static final int FixedAspectRatioLayoutArgs[] = {
            2130903538, 2130903539
        };
        public static final int FixedAspectRatioLayoutArgs_guideline_height = 0;
        public static final int FixedAspectRatioLayoutArgs_guideline_width = 1;
        public static final int PanelBasicViewArguments[] = {
            2130903886
        };
        public static final int PanelBasicViewArguments_panelTitle = 0;

        private styleable() {}
    }

}
