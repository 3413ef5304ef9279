/*
 * Gives each of 398 string names its own fixed int, so code can hold and compare a small number in
 * place of the name or the text behind it. Every constant is a static final int set by a literal,
 * which makes it a compile-time constant: Java copies the value into each class that reads it, so
 * a changed number here reaches callers only once they are recompiled too. The values rise
 * strictly from 2131623936 to 2131624344 in the character order of the names, so no two names
 * share a value. The class holds no state and runs no logic.
 */
package com.weldanor.utils;

/**
 * Final, with only static members, so the class serves purely as a namespace: every lookup goes
 * through a qualified name such as R$string.ok, and because the values are constant expressions
 * they may also be used as case labels in a switch.
 */
public final class R$string {
    /**
     * Names are ordered by raw character codes, so capitalised names come first: 'D' (68) is below
     * 'a' (97), which gives DbFileNotExists the lowest value, 2131623936, ahead of every
     * lower-case name.
     */
    public static final int DbFileNotExists = 2131623936;
    public static final int DbUpdated = 2131623937;
    public static final int FiftyPercent = 2131623938;
    public static final int TurnOnInternetToUpdateDb = 2131623939;
    /**
     * Starts a run of 28 names sharing the abc prefix, numbered 2131623940 through 2131623967 with
     * no skipped value; abc itself comes first because a name always sorts before any longer name
     * that extends it.
     */
    public static final int abc = 2131623940;
    public static final int abc_action_bar_home_description = 2131623941;
    public static final int abc_action_bar_up_description = 2131623942;
    public static final int abc_action_menu_overflow_description = 2131623943;
    public static final int abc_action_mode_done = 2131623944;
    public static final int abc_activity_chooser_view_see_all = 2131623945;
    /**
     * Follows abc_activity_chooser_view_see_all because, after the shared letters abc_activity,
     * '_' (95) is below 'c' (99); an underscore does not act as a word break in this ordering.
     */
    public static final int abc_activitychooserview_choose_application = 2131623946;
    public static final int abc_capital_off = 2131623947;
    public static final int abc_capital_on = 2131623948;
    public static final int abc_menu_alt_shortcut_label = 2131623949;
    public static final int abc_menu_ctrl_shortcut_label = 2131623950;
    public static final int abc_menu_delete_shortcut_label = 2131623951;
    public static final int abc_menu_enter_shortcut_label = 2131623952;
    public static final int abc_menu_function_shortcut_label = 2131623953;
    public static final int abc_menu_meta_shortcut_label = 2131623954;
    public static final int abc_menu_shift_shortcut_label = 2131623955;
    public static final int abc_menu_space_shortcut_label = 2131623956;
    public static final int abc_menu_sym_shortcut_label = 2131623957;
    public static final int abc_prepend_shortcut_label = 2131623958;
    public static final int abc_search_hint = 2131623959;
    public static final int abc_searchview_description_clear = 2131623960;
    public static final int abc_searchview_description_query = 2131623961;
    public static final int abc_searchview_description_search = 2131623962;
    public static final int abc_searchview_description_submit = 2131623963;
    public static final int abc_searchview_description_voice = 2131623964;
    public static final int abc_shareactionprovider_share_with = 2131623965;
    public static final int abc_shareactionprovider_share_with_application = 2131623966;
    public static final int abc_toolbar_collapse_description = 2131623967;
    public static final int about = 2131623968;
    public static final int aboutApplication = 2131623969;
    public static final int aboutCaption = 2131623970;
    public static final int aboutProgram = 2131623971;
    public static final int aboutProgramAptekarz = 2131623972;
    public static final int aboutProgramm = 2131623973;
    /**
     * Lands after aboutProgramm because '_' (95) is above 'P' (80), the reverse of the earlier
     * case where '_' came before a lower-case letter.
     */
    public static final int about_text = 2131623974;
    public static final int accept = 2131623975;
    public static final int accepts = 2131623976;
    /**
     * addNewDrug and addShortcut precede additional because the capitals 'N' (78) and 'S' (83) are
     * below 'i' (105).
     */
    public static final int addNewDrug = 2131623977;
    public static final int addShortcut = 2131623978;
    public static final int additional = 2131623979;
    public static final int additionalInformation = 2131623980;
    public static final int advert = 2131623981;
    public static final int appDescription = 2131623982;
    public static final int appIcon = 2131623983;
    /**
     * The value 2131623984 falls between appIcon and this constant and has no name, so an id
     * cannot be found by adding one to a neighbour's value; refer to each constant by its name.
     */
    public static final int appVersionTitle = 2131623985;
    public static final int appVersionTitleLeksykon = 2131623986;
    /**
     * Sorts after appVersionTitleLeksykon because 'V' (86) is below '_' (95); like every entry
     * here, the constant is only this int.
     */
    public static final int app_ad_unit_id = 2131623987;
    public static final int app_ad_unit_id_test = 2131623988;
    public static final int app_firebase = 2131623989;
    public static final int app_name = 2131623990;
    public static final int app_version = 2131623991;
    public static final int app_version_short = 2131623992;
    public static final int aptekarz_drug_base = 2131623993;
    public static final int authorsApplication = 2131623994;
    public static final int availabilityCategories = 2131623995;
    public static final int b = 2131623996;
    public static final int badDbVersion = 2131623997;
    public static final int banner_ad_unit_id = 2131623998;
    public static final int banner_ad_unit_id_test = 2131623999;
    public static final int bigTabletDeviceId = 2131624000;
    public static final int bvasAppName = 2131624001;
    public static final int bvasRecomm = 2131624002;
    public static final int calcMedAppName = 2131624003;
    public static final int calcMedRecomm = 2131624004;
    public static final int cancel = 2131624005;
    /**
     * cancel and cantAddMoreShortcuts first differ at their fourth letter, where 'c' comes before
     * 't'.
     */
    public static final int cantAddMoreShortcuts = 2131624006;
    public static final int categoryDescr = 2131624007;
    public static final int cechaBobasaAppName = 2131624008;
    public static final int cechaBobasaRecomm = 2131624009;
    public static final int centyleAppName = 2131624010;
    public static final int centyleRecomm = 2131624011;
    public static final int changeFontSize = 2131624012;
    public static final int changeSearchCategory = 2131624013;
    /**
     * No name holds 2131624014, so chb sits two above changeSearchCategory; chb follows it because
     * 'b' comes after the 'a' in change.
     */
    public static final int chb = 2131624015;
    public static final int chbPaymentLevelDescr = 2131624016;
    public static final int choose = 2131624017;
    public static final int chooseDescriptionsSource = 2131624018;
    public static final int chooseFontSize = 2131624019;
    public static final int chooseLink = 2131624020;
    public static final int chooseNoItemLink = 2131624021;
    public static final int chooseUpdateFrequency = 2131624022;
    public static final int chplAppName = 2131624023;
    public static final int chplRecomm = 2131624024;
    public static final int closeCommunicate = 2131624025;
    public static final int closeX = 2131624026;
    /**
     * Fifteen names with the common_google_play_services prefix form one block, 2131624027 through
     * 2131624041, ordered by the word after the prefix, from enable through wear.
     */
    public static final int common_google_play_services_enable_button = 2131624027;
    public static final int common_google_play_services_enable_text = 2131624028;
    public static final int common_google_play_services_enable_title = 2131624029;
    public static final int common_google_play_services_install_button = 2131624030;
    public static final int common_google_play_services_install_text = 2131624031;
    public static final int common_google_play_services_install_title = 2131624032;
    public static final int common_google_play_services_notification_channel_name = 2131624033;
    public static final int common_google_play_services_notification_ticker = 2131624034;
    public static final int common_google_play_services_unknown_issue = 2131624035;
    public static final int common_google_play_services_unsupported_text = 2131624036;
    public static final int common_google_play_services_update_button = 2131624037;
    public static final int common_google_play_services_update_text = 2131624038;
    public static final int common_google_play_services_update_title = 2131624039;
    public static final int common_google_play_services_updating_text = 2131624040;
    public static final int common_google_play_services_wear_update_text = 2131624041;
    public static final int common_open_on_phone = 2131624042;
    public static final int common_signin_button_text = 2131624043;
    public static final int common_signin_button_text_long = 2131624044;
    public static final int compatibleWithRefundListForDay = 2131624045;
    /**
     * contact precedes contextIconInfo at the fifth letter, 'a' before 'e', since the longer name
     * does not extend the shorter.
     */
    public static final int contact = 2131624046;
    public static final int contextIconInfo = 2131624047;
    public static final int copy = 2131624048;
    public static final int creators = 2131624049;
    public static final int currentAddress = 2131624050;
    /**
     * dataWasSended (2131624051) precedes data_section because 'W' (87) is below '_' (95), and
     * data_section in turn precedes databaseActual because '_' is below 'b' (98).
     */
    public static final int dataWasSended = 2131624051;
    public static final int data_section = 2131624052;
    public static final int databaseActual = 2131624053;
    public static final int databaseVersionTitle = 2131624054;
    public static final int datasTitle = 2131624055;
    public static final int dbText = 2131624056;
    public static final int dbUpdate = 2131624057;
    /**
     * defVersion sorts before defaultDate because the capital 'V' (86) is below 'a' (97); mixed
     * case thus separates names that would sit together in a case-insensitive sort.
     */
    public static final int defVersion = 2131624058;
    public static final int defaultDate = 2131624059;
    /**
     * No name holds 2131624060, the value after defaultDate, so delete sits two above it.
     */
    public static final int delete = 2131624061;
    public static final int demoTag = 2131624062;
    public static final int descrText = 2131624063;
    public static final int descriptionUpdate = 2131624064;
    public static final int descriptionUpdateNow = 2131624065;
    public static final int devRunning = 2131624066;
    public static final int dictum = 2131624067;
    public static final int dictumDoctorPartOne = 2131624068;
    public static final int dictumDoctorPartTwo = 2131624069;
    public static final int doYouKnowNiS = 2131624070;
    public static final int doYouReallyWantToGetDataNow = 2131624071;
    public static final int do_update = 2131624072;
    public static final int dontShowItAgain = 2131624073;
    /**
     * Another value with no name, 2131624074, lies between dontShowItAgain and this constant.
     */
    public static final int downloadCenyLekowQuestion = 2131624075;
    public static final int downloadChplQuestion = 2131624076;
    public static final int downloadDrugBaseAptekarzQuestion = 2131624077;
    public static final int downloadDrugBaseDraraliaQuestion = 2131624078;
    public static final int downloadDrugBaseQuestion = 2131624079;
    public static final int downloadEwusQuestion = 2131624080;
    public static final int downloadLeksykonItem = 2131624081;
    public static final int downloadNormyQuestion = 2131624082;
    public static final int downloadPolscoreQuestion = 2131624083;
    /**
     * downloadPolscoreQuestion comes before this name because 'P' (80) is below 'i' (105), even
     * though a case-insensitive sort would reverse the pair.
     */
    public static final int downloadingAndUnzippingData = 2131624084;
    /**
     * drWidgetSeriesApp precedes drugBaseAppName because 'W' (87) is below 'u' (117); here too a
     * capital letter decides the position.
     */
    public static final int drWidgetSeriesApp = 2131624085;
    public static final int drugBaseAppName = 2131624086;
    public static final int drugBaseAptekarzAppName = 2131624087;
    public static final int drugBaseAptekarzRecomm = 2131624088;
    public static final int drugBaseRecomm = 2131624089;
    public static final int drugBaseUpdate = 2131624090;
    public static final int drugBaseUpdateNow = 2131624091;
    /**
     * drugPricesForPatients, drugsInfo and drugs_psychotropic_info sort by 'P' (80), then 's'
     * (115), and within the drugs names the capital 'I' (73) comes before '_' (95).
     */
    public static final int drugPricesForPatients = 2131624092;
    public static final int drugsInfo = 2131624093;
    public static final int drugs_psychotropic_info = 2131624094;
    public static final int duzyTabletApi21 = 2131624095;
    public static final int duzyTabletApi23 = 2131624096;
    public static final int empty = 2131624097;
    public static final int errorParsingVersionNo = 2131624098;
    public static final int ewusAppName = 2131624099;
    public static final int ewusRecomm = 2131624100;
    public static final int exampleAddress = 2131624101;
    public static final int exampleCity = 2131624102;
    public static final int exampleCompany = 2131624103;
    public static final int exampleDataWithTime = 2131624104;
    /**
     * exampleDataWithTime and exampleDateWithTime differ in one letter and hold separate values,
     * 2131624104 and 2131624105; code that reads one never receives the other.
     */
    public static final int exampleDateWithTime = 2131624105;
    public static final int exampleDateWithoutTime = 2131624106;
    public static final int exampleDayOfWeek = 2131624107;
    public static final int exampleDayWithMonthAndYear = 2131624108;
    public static final int exampleDays = 2131624109;
    public static final int exampleDrug = 2131624110;
    public static final int exampleEmail = 2131624111;
    public static final int exampleHour = 2131624112;
    public static final int exampleHoursFromTo = 2131624113;
    public static final int exampleInn = 2131624114;
    public static final int exampleMail = 2131624115;
    public static final int exampleName = 2131624116;
    public static final int exampleNumber = 2131624117;
    /**
     * Comes directly after exampleNumber, because a name that extends another sorts right after it
     * unless some other name falls between them.
     */
    public static final int exampleNumberInBrackets = 2131624118;
    public static final int examplePhoneNo = 2131624119;
    public static final int examplePostalCode = 2131624120;
    public static final int examplePrice = 2131624121;
    public static final int exampleStreet = 2131624122;
    public static final int exit = 2131624123;
    public static final int exit_title = 2131624124;
    public static final int expand_button_title = 2131624125;
    public static final int explains = 2131624126;
    public static final int explanations = 2131624127;
    public static final int explanationsMenu = 2131624128;
    public static final int fiftyPercentPayment = 2131624129;
    /**
     * No name holds 2131624130, the value between fiftyPercentPayment and free.
     */
    public static final int free = 2131624131;
    public static final int fullPayment = 2131624132;
    public static final int fullPaymentComment = 2131624133;
    /**
     * fullPayment and full_payment are distinct names with distinct values, 2131624132 and
     * 2131624134, so changing the spelling changes which entry is addressed.
     */
    public static final int full_payment = 2131624134;
    /**
     * No name holds 2131624135, one step below this constant.
     */
    public static final int getDescriptions = 2131624136;
    public static final int get_descr = 2131624137;
    /**
     * gettingData follows get_descr because '_' (95) is below 't' (116).
     */
    public static final int gettingData = 2131624138;
    public static final int goToApp = 2131624139;
    public static final int goToNiS = 2131624140;
    /**
     * Four consecutive values, 2131624141 through 2131624144, have no name, so this constant is
     * five above goToNiS, the widest step in the table.
     */
    public static final int grantDbPermissionsRationale = 2131624145;
    public static final int grantDbUpdateDescrPermissionsRationale = 2131624146;
    public static final int grantDbUpdatePermissionsRationale = 2131624147;
    public static final int grantDbUpdateRefundPermissionsRationale = 2131624148;
    public static final int hundredPercent = 2131624149;
    /**
     * hurtPayment and hurt_payment form another pair that differs only by an underscore and a
     * capital, holding 2131624150 and 2131624151.
     */
    public static final int hurtPayment = 2131624150;
    public static final int hurt_payment = 2131624151;
    public static final int iUnderstand = 2131624152;
    /**
     * Digits compare one character at a time, not as numbers: '1' (49) is below '9' (57), so
     * icd10AppName (2131624153) sorts before icd9AppName (2131624155).
     */
    public static final int icd10AppName = 2131624153;
    public static final int icd10Recomm = 2131624154;
    public static final int icd9AppName = 2131624155;
    public static final int icd9Recomm = 2131624156;
    public static final int icon = 2131624157;
    public static final int iconOffDescr = 2131624158;
    public static final int iconOnDescr = 2131624159;
    public static final int imNotADoctor = 2131624160;
    public static final int indicationsCategories = 2131624161;
    public static final int indicationsCategoriesName = 2131624162;
    public static final int info = 2131624163;
    public static final int infoEmailText = 2131624164;
    public static final int infoTitle = 2131624165;
    /**
     * Follows infoTitle because 'T' (84) is below '_' (95), while inform comes after it because
     * '_' is below 'r' (114).
     */
    public static final int info_full_aptekarz = 2131624166;
    public static final int info_full_drwidget = 2131624167;
    public static final int info_full_weldanor = 2131624168;
    public static final int inform = 2131624169;
    public static final int informAptekarz = 2131624170;
    public static final int information = 2131624171;
    public static final int informations = 2131624172;
    public static final int infos = 2131624173;
    public static final int installAppText = 2131624174;
    public static final int installCenyLekow = 2131624175;
    public static final int installChpl = 2131624176;
    public static final int installDrugBaseText = 2131624177;
    public static final int installEwus = 2131624178;
    public static final int installOpisyText = 2131624179;
    public static final int interactionAppName = 2131624180;
    public static final int interactionAptekarzAppName = 2131624181;
    public static final int interactionAptekarzRecomm = 2131624182;
    public static final int interactionsRecomm = 2131624183;
    public static final int itsNotTestDevice = 2131624184;
    public static final int krugerMatzLittleTabletDeviceId = 2131624185;
    public static final int lekSenioraAppName = 2131624186;
    public static final int lekSenioraRecomm = 2131624187;
    public static final int lepAppName = 2131624188;
    public static final int lepRecomm = 2131624189;
    public static final int licence = 2131624190;
    public static final int licenceText = 2131624191;
    public static final int licenceTitle = 2131624192;
    public static final int licence_full_aptekarz = 2131624193;
    public static final int licence_full_drwidget = 2131624194;
    public static final int licence_weldanor_full_section = 2131624195;
    public static final int license = 2131624196;
    public static final int littleOldTabletDeviceId = 2131624197;
    public static final int lookAtOtherDrWidgetApps = 2131624198;
    public static final int lookOut = 2131624199;
    public static final int lumpSum = 2131624200;
    public static final int lumpSumPayment = 2131624201;
    public static final int makePrescription = 2131624202;
    public static final int mapApiKey = 2131624203;
    public static final int myslnik = 2131624204;
    public static final int navigation_drawer_close = 2131624205;
    public static final int navigation_drawer_open = 2131624206;
    public static final int netConnectTimeout = 2131624207;
    public static final int nexus5xDeviceId = 2131624208;
    public static final int no = 2131624209;
    public static final int noAdMobAdvertCode = 2131624210;
    public static final int noAdMobAppCode = 2131624211;
    public static final int noCauses = 2131624212;
    public static final int noData = 2131624213;
    public static final int noDescr = 2131624214;
    public static final int noDrugTitle = 2131624215;
    public static final int noInternet = 2131624216;
    public static final int noInternetConnection = 2131624217;
    public static final int noInternetConnectionFound = 2131624218;
    public static final int noPaymentToLimit = 2131624219;
    public static final int noPermissionsToDbText = 2131624220;
    public static final int noPermissionsToExportPatientsDataText = 2131624221;
    public static final int noPermissionsToUpdateDbText = 2131624222;
    public static final int noPermissionsToUpdateDescrDbText = 2131624223;
    public static final int noRefundation = 2131624224;
    public static final int noWeb = 2131624225;
    /**
     * no_package_image precedes notNow because '_' (95) is below 't' (116), and the bare no
     * precedes every name that extends it.
     */
    public static final int no_package_image = 2131624226;
    public static final int notNow = 2131624227;
    public static final int notSupportCustomLayout = 2131624228;
    public static final int notValidPwz = 2131624229;
    public static final int not_set = 2131624230;
    public static final int obrazek = 2131624231;
    public static final int ok = 2131624232;
    public static final int ok_text = 2131624233;
    /**
     * oldSonyPhoneDeviceId precedes old_api13_tablet_deviceId because 'S' (83) is below '_' (95).
     */
    public static final int oldSonyPhoneDeviceId = 2131624234;
    public static final int old_api13_tablet_deviceId = 2131624235;
    public static final int oneHundredPercent = 2131624236;
    public static final int otherApps = 2131624237;
    /**
     * payingLevel precedes paymentLevel at the fourth letter, 'i' before 'm'.
     */
    public static final int payingLevel = 2131624238;
    public static final int paymentLevel = 2131624239;
    public static final int paymentLevelComment = 2131624240;
    public static final int paymentLevelName = 2131624241;
    public static final int paymentLevelTitle = 2131624242;
    public static final int pesAppName = 2131624243;
    public static final int pesRecomm = 2131624244;
    public static final int pixelApi28 = 2131624245;
    public static final int plus = 2131624246;
    public static final int preference_copied = 2131624247;
    /**
     * No name holds 2131624249, the value right after prod, so the next constant is two above it.
     */
    public static final int prod = 2131624248;
    public static final int r = 2131624250;
    public static final int rate = 2131624251;
    public static final int rateApp = 2131624252;
    public static final int rateAptekarz = 2131624253;
    public static final int rateCaption = 2131624254;
    public static final int rateNow = 2131624255;
    public static final int rateThis = 2131624256;
    public static final int rateUs = 2131624257;
    /**
     * rateUs2 follows rateUs because a name that only extends another always sorts after it.
     */
    public static final int rateUs2 = 2131624258;
    public static final int recipesAptekarzAppName = 2131624259;
    public static final int recipesAptekarzRecomm = 2131624260;
    public static final int recomm = 2131624261;
    public static final int recommended = 2131624262;
    public static final int redPhoneDeviceId = 2131624263;
    /**
     * refForDay precedes referencesVersionTitle because 'F' (70) is below 'e' (101).
     */
    public static final int refForDay = 2131624264;
    public static final int referencesVersionTitle = 2131624265;
    /**
     * refund30 and refund50 are ordered by their digits, and both precede refundationInAllCauses
     * because '3' and '5' are below 'a'.
     */
    public static final int refund30 = 2131624266;
    public static final int refund50 = 2131624267;
    public static final int refundationInAllCauses = 2131624268;
    public static final int remember = 2131624269;
    public static final int removeShortcut = 2131624270;
    public static final int resultDataExecuteFailed = 2131624271;
    public static final int resultDataExecuteSucceed = 2131624272;
    public static final int rx_w = 2131624273;
    public static final int s1 = 2131624274;
    public static final int s2 = 2131624275;
    public static final int s3 = 2131624276;
    public static final int s4 = 2131624277;
    public static final int s5 = 2131624278;
    public static final int s6 = 2131624279;
    public static final int s7 = 2131624280;
    public static final int samsungGalaxyS4DeviceId = 2131624281;
    public static final int search = 2131624282;
    public static final int searchCategoriesTitle = 2131624283;
    public static final int search_menu_title = 2131624284;
    public static final int send = 2131624285;
    /**
     * sendMailUsing comes before send_no_drug_text because 'M' (77) is below '_' (95), and
     * send_no_drug_text comes before sendem because '_' is below 'e' (101).
     */
    public static final int sendMailUsing = 2131624286;
    public static final int send_no_drug_text = 2131624287;
    public static final int sendem = 2131624288;
    public static final int settings = 2131624289;
    public static final int shortcutPrefix = 2131624290;
    public static final int shortcutScreen = 2131624291;
    public static final int shortcutTipInfo = 2131624292;
    public static final int shouldChooseOnlyOne = 2131624293;
    public static final int showHelp = 2131624294;
    public static final int snapp_id = 2131624295;
    /**
     * standardAndScalesAppName and standardAndScallesRecomm spell the middle word differently, yet
     * they still sit together because 'e' (101) is below 'l' (108) at the first position where
     * they differ.
     */
    public static final int standardAndScalesAppName = 2131624296;
    public static final int standardAndScallesRecomm = 2131624297;
    public static final int status_bar_notification_info_overflow = 2131624298;
    public static final int summary_collapsed_preference_list = 2131624299;
    /**
     * szczepieniaRecomm comes before szczpieniaAppName for the same reason, comparing 'e' with
     * 'p'; code must use each name exactly as spelled.
     */
    public static final int szczepieniaRecomm = 2131624300;
    public static final int szczpieniaAppName = 2131624301;
    public static final int telefonApi19nr1 = 2131624302;
    public static final int telefonApi19nr2 = 2131624303;
    public static final int telefonApi19nr3 = 2131624304;
    public static final int test = 2131624305;
    public static final int thirtyPercent = 2131624306;
    public static final int thirtyPercentPayment = 2131624307;
    /**
     * tooOldAndroid precedes toolbar_logo because 'O' (79) is below 'l' (108).
     */
    public static final int tooOldAndroid = 2131624308;
    public static final int toolbar_logo = 2131624309;
    /**
     * The five ud_ names run from 2131624310 to 2131624314 and come before unexpectedError because
     * 'd' is below 'n'.
     */
    public static final int ud_critical_message = 2131624310;
    public static final int ud_doing_message = 2131624311;
    public static final int ud_negative = 2131624312;
    public static final int ud_positive = 2131624313;
    public static final int ud_title = 2131624314;
    public static final int unexpectedError = 2131624315;
    public static final int update = 2131624316;
    public static final int updateDbDescr = 2131624317;
    public static final int updateIsReady = 2131624318;
    public static final int updateLater = 2131624319;
    public static final int updateLongText = 2131624320;
    public static final int updateNow = 2131624321;
    public static final int updateReadyToDownload = 2131624322;
    public static final int updateText = 2131624323;
    /**
     * Precedes updates because '_' (95) is below 's' (115).
     */
    public static final int update_message_question = 2131624324;
    public static final int updates = 2131624325;
    public static final int updatingError = 2131624326;
    public static final int updatingInProgress = 2131624327;
    public static final int userQuestion = 2131624328;
    public static final int userQuestionTitle = 2131624329;
    /**
     * v7_preference_off and v7_preference_on come before validEmail because the digit '7' (55) is
     * below 'a' (97).
     */
    public static final int v7_preference_off = 2131624330;
    public static final int v7_preference_on = 2131624331;
    public static final int validEmail = 2131624332;
    public static final int versionText = 2131624333;
    public static final int waitForData = 2131624334;
    public static final int warning = 2131624335;
    /**
     * weNeedsPermissions precedes wezDawkeAppName because 'N' (78) is below 'z' (122).
     */
    public static final int weNeedsPermissions = 2131624336;
    public static final int wezDawkeAppName = 2131624337;
    public static final int wezDawkeRecomm = 2131624338;
    public static final int whiteTabletDeviceId = 2131624339;
    public static final int writeName = 2131624340;
    public static final int writeNoDrugName = 2131624341;
    public static final int writePwz = 2131624342;
    public static final int yes = 2131624343;
    /**
     * Holds the highest value, 2131624344, which closes a span of 409 numbers of which 398 are
     * named.
     */
    public static final int zero = 2131624344;

    /**
     * Public no-argument constructor; an instance has no fields of its own, so creating one adds
     * nothing beyond the static constants.
     */
    public R$string() {
    }
}
