package com.eltato.realghostdetector;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034162;
        public static int colorOverlayBg = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
    }

    public static final class drawable {
        private drawable() {}

        public static int bordered_rect = 2131165280;
        public static int bordered_rect_gold = 2131165281;
        public static int button_blue = 2131165290;
        public static int button_dark_green_filled = 2131165291;
        public static int button_gold_filled = 2131165292;
        public static int button_green = 2131165293;
        public static int button_green_filled = 2131165294;
        public static int circle_progress = 2131165295;
        public static int question_button = 2131165361;
        public static int question_button_pressed = 2131165362;
        public static int rounded_progress_bar = 2131165363;
        public static int rounded_rect = 2131165364;
    }

    public static final class font {
        private font() {}

        public static int ebgaramond_regular = 2131230720;
        public static int ebgaramond_semi_bold = 2131230721;
    }

    public static final class id {
        private id() {}

        public static int arrowLeft = 2131296336;
        public static int arrowRight = 2131296337;
        public static int bgPhoto = 2131296348;
        public static int buttonX = 2131296358;
        public static int buyNoAds = 2131296359;
        public static int buyProButton = 2131296360;
        public static int constraintLayout = 2131296384;
        public static int download = 2131296415;
        public static int flashAfterPhoto = 2131296443;
        public static int frameLayoutCustomViewHolder = 2131296447;
        public static int gdprNo = 2131296448;
        public static int gdprYes = 2131296449;
        public static int ghostCollectionCloseButton = 2131296450;
        public static int ghostInfoLeft = 2131296451;
        public static int ghostInfoRight = 2131296452;
        public static int ghostNameEditor = 2131296453;
        public static int ghostNumber = 2131296454;
        public static int ghostPowerCircleAndText = 2131296455;
        public static int ghostPowerCircleProgressBar = 2131296456;
        public static int ghostPowerValueText = 2131296457;
        public static int ghostPrint = 2131296458;
        public static int ghostPrintWrapper = 2131296459;
        public static int ghostScanningProgressBar = 2131296460;
        public static int ghostScanningText = 2131296461;
        public static int ghostTitle = 2131296462;
        public static int ghostVoiceButton = 2131296463;
        public static int ghostVoiceTextView = 2131296464;
        public static int goToGhostsCollection = 2131296467;
        public static int gradient = 2131296469;
        public static int imageView2 = 2131296489;
        public static int linearLayout2 = 2131296505;
        public static int loading_layout = 2131296508;
        public static int loading_progressbar = 2131296509;
        public static int loading_textview = 2131296510;
        public static int newGhostInnerLayout = 2131296572;
        public static int openCrossPromoDialog = 2131296581;
        public static int openPhotos = 2131296582;
        public static int price = 2131296599;
        public static int privacyPolicy = 2131296600;
        public static int privacyPolicyLayout = 2131296601;
        public static int radar = 2131296604;
        public static int radarBG = 2131296605;
        public static int radarDot = 2131296606;
        public static int radarGradient = 2131296607;
        public static int rateUs = 2131296609;
        public static int rateUsNo = 2131296610;
        public static int rateUsText = 2131296611;
        public static int rateUsYes = 2131296612;
        public static int revokeConsentTV = 2131296616;
        public static int rootLayout = 2131296621;
        public static int saveGhostButton = 2131296624;
        public static int scrollView2 = 2131296634;
        public static int shareUsNo = 2131296649;
        public static int shareUsText = 2131296650;
        public static int shareUsYes = 2131296651;
        public static int starsWrapper = 2131296673;
        public static int takeAPhotoButton = 2131296699;
        public static int textView = 2131296711;
        public static int textView11 = 2131296712;
        public static int textView12 = 2131296713;
        public static int textView13 = 2131296714;
        public static int textView14 = 2131296715;
        public static int textView15 = 2131296716;
        public static int textView2 = 2131296717;
        public static int textView3 = 2131296718;
        public static int textView4 = 2131296719;
        public static int textView5 = 2131296720;
        public static int textView6 = 2131296721;
        public static int textView7 = 2131296722;
        public static int textView8 = 2131296723;
        public static int topLayout = 2131296739;
        public static int torch = 2131296741;
    }

    public static final class layout {
        private layout() {}

        public static int activity_alert = 2131492892;
        public static int activity_ghosts_collection = 2131492893;
        public static int activity_main = 2131492894;
        public static int dialog_buy_pro = 2131492914;
        public static int dialog_cross_promo = 2131492915;
        public static int fragment_rate_us = 2131492916;
        public static int fragment_share = 2131492917;
        public static int gdpr = 2131492918;
        public static int ghost_scanned_dialog = 2131492919;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 2131558400;
        public static int arrow = 2131558401;
        public static int big_black_circle = 2131558402;
        public static int black_circle = 2131558403;
        public static int cross = 2131558404;
        public static int cross_promo_emf_app = 2131558405;
        public static int eyebrow = 2131558406;
        public static int gradient = 2131558407;
        public static int radar_bg_2 = 2131558408;
        public static int radar_dot = 2131558409;
        public static int radar_gradient2 = 2131558410;
        public static int red_button = 2131558411;
        public static int sp0 = 2131558412;
        public static int sp1 = 2131558413;
        public static int sp2 = 2131558414;
        public static int sp3 = 2131558415;
        public static int sp4 = 2131558416;
        public static int voice2 = 2131558417;
        public static int zs_camera = 2131558418;
        public static int zs_flashlight = 2131558419;
        public static int zs_glowing_rect = 2131558420;
        public static int zs_photos = 2131558421;
    }

    public static final class raw {
        private raw() {}

        public static int beep = 2131689472;
        public static int ghost_found = 2131689473;
        public static int scary0 = 2131689474;
        public static int scary0_part0 = 2131689475;
        public static int scary0_part1 = 2131689476;
        public static int scary0_part2 = 2131689477;
        public static int scary2 = 2131689478;
        public static int scary3 = 2131689479;
        public static int scary3_part1 = 2131689480;
        public static int scary3_part2 = 2131689481;
        public static int shader_fragment = 2131689482;
        public static int shader_vertex = 2131689483;
    }

    public static final class string {
        private string() {}

        public static int alert = 2131755035;
        public static int alert_description = 2131755036;
        public static int alert_sound = 2131755037;
        public static int app_name = 2131755039;
        public static int default_web_client_id = 2131755067;
        public static int firebase_database_url = 2131755075;
        public static int gcm_defaultSenderId = 2131755076;
        public static int gdpr_agreement_main = 2131755077;
        public static int gdpr_no = 2131755078;
        public static int gdpr_title = 2131755079;
        public static int gdpr_withdraw = 2131755080;
        public static int gdpr_yes = 2131755081;
        public static int google_api_key = 2131755082;
        public static int google_app_id = 2131755083;
        public static int google_crash_reporting_api_key = 2131755084;
        public static int google_storage_bucket = 2131755085;
        public static int gp_age = 2131755086;
        public static int gp_description = 2131755087;
        public static int gp_height = 2131755088;
        public static int gp_sex = 2131755089;
        public static int gp_weight = 2131755090;
        public static int gp_year_of_death = 2131755091;
        public static int like_app_no = 2131755095;
        public static int like_app_text = 2131755096;
        public static int like_app_yes = 2131755097;
        public static int project_id = 2131755171;
        public static int rate_app_no = 2131755172;
        public static int rate_app_text = 2131755173;
        public static int rate_app_yes = 2131755174;
        public static int share_no = 2131755183;
        public static int share_text = 2131755184;
        public static int share_yes = 2131755185;
        public static int title = 2131755187;
        public static int watch_some_ad_bro = 2131755188;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131820552;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131951618;
    }
}
