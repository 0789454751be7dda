package com.app.myapptv;

public final class R {

    private R() {}

    public static final class anim {
        private anim() {}

        public static int alpha = 2130771980;
        public static int bounce = 2130771981;
        public static int fade_in = 2130771998;
        public static int fade_out = 2130771999;
        public static int translate = 2130772016;
    }

    public static final class array {
        private array() {}

        public static int message_status = 2130903040;
    }

    public static final class color {
        private color() {}

        public static int bgBackSideColor = 2131099681;
        public static int bgContent = 2131099682;
        public static int bgContentTop = 2131099683;
        public static int bgTitleLeft = 2131099684;
        public static int bgTitleNeutral = 2131099685;
        public static int bgTitleRight = 2131099686;
        public static int black = 2131099687;
        public static int black_overlay = 2131099688;
        public static int btnRequest = 2131099699;
        public static int colorAccent = 2131099708;
        public static int colorPrimary = 2131099709;
        public static int colorPrimaryDark = 2131099710;
        public static int contentBadgeTitle = 2131099722;
        public static int contentDividerLine = 2131099723;
        public static int gray = 2131099770;
        public static int gray_dark = 2131099771;
        public static int lavender = 2131099774;
        public static int mainTextColor = 2131100381;
        public static int md_green = 2131100546;
        public static int md_red = 2131100547;
        public static int mon_rouge = 2131100548;
        public static int onPrimary = 2131100606;
        public static int primary = 2131100607;
        public static int purple_200 = 2131100616;
        public static int purple_500 = 2131100617;
        public static int purple_700 = 2131100618;
        public static int teal_200 = 2131100631;
        public static int teal_700 = 2131100632;
        public static int titleBadgeText = 2131100633;
        public static int titleBadgeTitle = 2131100634;
        public static int white = 2131100637;
    }

    public static final class drawable {
        private drawable() {}

        public static int aklogo = 2131230839;
        public static int back = 2131230842;
        public static int badge_background = 2131230843;
        public static int baseline_email_24 = 2131230844;
        public static int baseline_lock_24 = 2131230845;
        public static int bg_button_round = 2131230846;
        public static int bg_dialog = 2131230847;
        public static int bg_edittext = 2131230848;
        public static int bg_image_circle = 2131230849;
        public static int bg_preview = 2131230850;
        public static int bg_spinner = 2131230851;
        public static int edittext_bkg = 2131230884;
        public static int ic_baseline_person_24 = 2131230888;
        public static int ic_delete_24dp = 2131230897;
        public static int ic_edit = 2131230898;
        public static int ic_edit_24 = 2131230899;
        public static int ic_hand_white_24dp = 2131230902;
        public static int ic_info = 2131230903;
        public static int ic_info_white_24dp = 2131230904;
        public static int ic_menu_send = 2131230909;
        public static int ic_refresh = 2131230918;
        public static int icon = 2131230920;
        public static int iconqrcode = 2131230921;
        public static int icons_about = 2131230922;
        public static int icons_email = 2131230923;
        public static int icons_groups = 2131230924;
        public static int icons_logout = 2131230925;
        public static int icons_member = 2131230926;
        public static int icons_message = 2131230927;
        public static int icons_recovery = 2131230928;
        public static int icons_rescan = 2131230929;
        public static int icons_tv = 2131230930;
        public static int loginimg = 2131230931;
        public static int rounded_card = 2131231005;
        public static int television = 2131231006;
    }

    public static final class font {
        private font() {}

        public static int font = 2131296256;
    }

    public static final class id {
        private id() {}

        public static int Card_Groupe = 2131361796;
        public static int InvitationId = 2131361798;
        public static int aboutSubtitle = 2131361808;
        public static int aboutTitle = 2131361809;
        public static int backMaitre = 2131361891;
        public static int badge = 2131361892;
        public static int barcode_scanner = 2131361893;
        public static int btnAddPhoto = 2131361911;
        public static int btnCancel = 2131361912;
        public static int btnDelete = 2131361913;
        public static int btnDeleteGroupe = 2131361914;
        public static int btnDeleteInvitation = 2131361915;
        public static int btnDeleteMembres = 2131361916;
        public static int btnInfo = 2131361917;
        public static int btnModifGroupe = 2131361918;
        public static int btnQuitter = 2131361919;
        public static int btnRename = 2131361920;
        public static int btnResendEmail = 2131361921;
        public static int btnSendMessage = 2131361922;
        public static int btnSendUnsubscribe = 2131361923;
        public static int btnTnSupprimer = 2131361924;
        public static int btnTvDelete = 2131361925;
        public static int btnTvReactiv = 2131361926;
        public static int btnWrite = 2131361927;
        public static int btnWriteGroupe = 2131361928;
        public static int button_tv = 2131361930;
        public static int cardInvite = 2131361934;
        public static int cardMembres = 2131361935;
        public static int cardMessages = 2131361936;
        public static int cardParticipants = 2131361937;
        public static int commentField = 2131361957;
        public static int confimepasswordEditText = 2131361959;
        public static int confirmPasswordLayout = 2131361960;
        public static int containerInfo = 2131361964;
        public static int cookieText = 2131361969;
        public static int countmenbre = 2131361973;
        public static int createText = 2131361975;
        public static int date_membre = 2131361981;
        public static int deleteusers = 2131361987;
        public static int dialogListView = 2131361995;
        public static int dialogTitle = 2131361996;
        public static int drawer_layout = 2131362013;
        public static int editMessage = 2131362020;
        public static int editTextTvName = 2131362021;
        public static int emailEditText = 2131362025;
        public static int emailLayout = 2131362026;
        public static int email_membre = 2131362027;
        public static int envoieGroupeButton = 2131362034;
        public static int fakeFocus = 2131362040;
        public static int forgotPassword = 2131362054;
        public static int fragment_container = 2131362055;
        public static int groupId = 2131362065;
        public static int groupName = 2131362066;
        public static int groupeEditText = 2131362068;
        public static int groupeLayout = 2131362069;
        public static int groupe_membre = 2131362070;
        public static int identityCard = 2131362085;
        public static int imageMessage = 2131362090;
        public static int imagePreview = 2131362091;
        public static int imageView = 2131362092;
        public static int inputLayoutTvName = 2131362097;
        public static int invitationTitle = 2131362099;
        public static int inviteButton = 2131362100;
        public static int inviteGroupName = 2131362101;
        public static int inviteOwnerName = 2131362102;
        public static int ivMessageImage = 2131362106;
        public static int legalText = 2131362114;
        public static int loginCard = 2131362121;
        public static int loginEmailEditText = 2131362122;
        public static int loginImage = 2131362123;
        public static int loginPasswordEditText = 2131362124;
        public static int loginTitle = 2131362125;
        public static int mLoginBtn = 2131362127;
        public static int nav_about = 2131362186;
        public static int nav_avatar = 2131362187;
        public static int nav_cgv = 2131362188;
        public static int nav_email = 2131362189;
        public static int nav_home = 2131362190;
        public static int nav_invitation = 2131362191;
        public static int nav_invite = 2131362192;
        public static int nav_liste_message = 2131362193;
        public static int nav_logout = 2131362194;
        public static int nav_mytv = 2131362195;
        public static int nav_name = 2131362196;
        public static int nav_participation = 2131362197;
        public static int nav_qrcode = 2131362198;
        public static int nav_qrcodeTV = 2131362199;
        public static int nav_renit = 2131362200;
        public static int nav_share = 2131362201;
        public static int nav_view = 2131362202;
        public static int nomEditText = 2131362218;
        public static int nomLayout = 2131362219;
        public static int nom_membre = 2131362220;
        public static int passwordEditText = 2131362256;
        public static int passwordLayout = 2131362257;
        public static int privacyText = 2131362267;
        public static int progressBar = 2131362268;
        public static int progress_bar = 2131362269;
        public static int progress_bar_lineaire = 2131362270;
        public static int progress_text = 2131362273;
        public static int qrcodeImage = 2131362274;
        public static int qrcodeInfoText = 2131362275;
        public static int reason1 = 2131362278;
        public static int reason2 = 2131362279;
        public static int reason3 = 2131362280;
        public static int reason4 = 2131362281;
        public static int reason5 = 2131362282;
        public static int reasonCard = 2131362283;
        public static int recyclerInvite = 2131362285;
        public static int recyclerMembre = 2131362286;
        public static int recyclerMessages = 2131362287;
        public static int recyclerTelevision = 2131362288;
        public static int recyclerViewGroups = 2131362289;
        public static int registerButton = 2131362290;
        public static int registerCard = 2131362291;
        public static int registerImage = 2131362292;
        public static int registerTitle = 2131362293;
        public static int role_membre = 2131362301;
        public static int spinnerGroupe = 2131362344;
        public static int spinnerStatus = 2131362345;
        public static int subtitleUnsubscribe = 2131362367;
        public static int titleCreateGroup = 2131362401;
        public static int titleGroupe = 2131362403;
        public static int titleInvite = 2131362404;
        public static int titleLegal = 2131362405;
        public static int titleMembre = 2131362406;
        public static int titleMessage = 2131362407;
        public static int titleMyTv = 2131362408;
        public static int titleUnsubscribe = 2131362409;
        public static int titlenombreGroups = 2131362411;
        public static int toolbar = 2131362413;
        public static int tvDateMessage = 2131362429;
        public static int tvGroupe = 2131362430;
        public static int tvMessage = 2131362431;
        public static int tvNameMessage = 2131362432;
        public static int tvReadMessage = 2131362433;
        public static int tvTitle = 2131362434;
        public static int tv_id = 2131362435;
        public static int tv_image = 2131362436;
        public static int tv_name = 2131362437;
        public static int txtContent = 2131362438;
        public static int txtDate = 2131362439;
        public static int txtGroup = 2131362440;
        public static int txtName = 2131362441;
        public static int txtNbRead = 2131362442;
        public static int version = 2131362448;
    }

    public static final class layout {
        private layout() {}

        public static int activity_delete = 2131558428;
        public static int activity_log = 2131558429;
        public static int activity_main = 2131558430;
        public static int activity_register = 2131558431;
        public static int activity_splash = 2131558432;
        public static int dialog_group_member = 2131558451;
        public static int fragment_about = 2131558452;
        public static int fragment_cgv = 2131558453;
        public static int fragment_full_message = 2131558454;
        public static int fragment_home = 2131558455;
        public static int fragment_invit = 2131558456;
        public static int fragment_invitation = 2131558457;
        public static int fragment_list_message = 2131558458;
        public static int fragment_membre = 2131558459;
        public static int fragment_mytv = 2131558460;
        public static int fragment_qrcode = 2131558461;
        public static int fragment_qrcode_tv = 2131558462;
        public static int fragment_send_messages = 2131558463;
        public static int fragment_share = 2131558464;
        public static int item_full_message = 2131558467;
        public static int item_group = 2131558468;
        public static int item_invite = 2131558469;
        public static int item_membre = 2131558470;
        public static int item_message = 2131558471;
        public static int item_television = 2131558472;
        public static int menu_badge = 2131558494;
        public static int name_groupe_dialog = 2131558527;
        public static int name_tv_dialog = 2131558528;
        public static int nav_header = 2131558529;
        public static int progress_bar = 2131558536;
    }

    public static final class menu {
        private menu() {}

        public static int nav_menu = 2131689472;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755009;
    }

    public static final class string {
        private string() {}

        public static int ChoiceGroupe = 2131951616;
        public static int ConnectValid = 2131951617;
        public static int DeleteTv = 2131951618;
        public static int Deletemessage = 2131951619;
        public static int ErreurTv = 2131951620;
        public static int ErrorDeletemessage = 2131951621;
        public static int ErrorMembre = 2131951622;
        public static int ErrorRegister = 2131951623;
        public static int Error_serveur = 2131951624;
        public static int NoChamps = 2131951625;
        public static int NoCompte = 2131951626;
        public static int NoEmail = 2131951627;
        public static int NoGroupe = 2131951628;
        public static int NoGroupeMessage = 2131951629;
        public static int NoInvitation = 2131951630;
        public static int NoMembre = 2131951631;
        public static int NoMessage = 2131951632;
        public static int NoPassword = 2131951633;
        public static int NoTv = 2131951634;
        public static int No_invite_Me = 2131951635;
        public static int NonGroupe = 2131951636;
        public static int PasswordLenght = 2131951637;
        public static int PaswordNoIdentique = 2131951638;
        public static int SendEmail = 2131951639;
        public static int SendEmailVerification = 2131951640;
        public static int ValidEmail = 2131951641;
        public static int app_name = 2131951672;
        public static int b0 = 2131951675;
        public static int b1 = 2131951676;
        public static int b2 = 2131951677;
        public static int b3 = 2131951678;
        public static int buttonTest = 2131951684;
        public static int close_nav = 2131951696;
        public static int editTextPwd = 2131951717;
        public static int editTextUserId = 2131951718;
        public static int gcm_defaultSenderId = 2131951728;
        public static int google_api_key = 2131951729;
        public static int google_app_id = 2131951730;
        public static int google_crash_reporting_api_key = 2131951731;
        public static int google_storage_bucket = 2131951732;
        public static int open_nav = 2131951852;
        public static int project_id = 2131951858;
        public static int prompt_status = 2131951859;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_MyAppTv = 2132017271;
        public static int Theme_MyAppTv = 2132017850;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
        public static int file_paths = 2132148226;
        public static int network_security_config = 2132148232;
    }
}
