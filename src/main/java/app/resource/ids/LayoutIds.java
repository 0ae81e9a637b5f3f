/*
 * Maps each name to a fixed int identifier through public static final fields, mixing compile-time
 * constants given inline with blank finals that the static block fills. There are no methods and
 * no state beyond these fields, and values rise in declaration order starting from 2131361792.
 */
package app.resource.ids;

public final class LayoutIds {
    /**
     * This blank final gets 2131361792 in the static block, the lowest value here. The 28
     * declarations from here through abc_tooltip take every value from 2131361792 to 2131361819
     * without a gap.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131361793;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131361796;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_list_item;
    public static final int abc_alert_dialog_button_bar_material = 2131361800;
    public static final int abc_alert_dialog_material = 2131361801;
    public static final int abc_alert_dialog_title_material = 2131361802;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131361812;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131361818;
    public static final int abc_tooltip;
    /**
     * After 2131361819 the numbering jumps to 2131361835, and the fields below are sparse. For
     * example, 2131361859 is followed by 2131361866, so these values cannot be worked out from a
     * field's position.
     */
    public static final int custom_dialog = 2131361835;
    public static final int notification_action = 2131361858;
    public static final int notification_action_tombstone = 2131361859;
    public static final int notification_template_custom_big = 2131361866;
    public static final int notification_template_icon_group = 2131361867;
    public static final int notification_template_part_chronometer = 2131361871;
    public static final int notification_template_part_time = 2131361872;
    public static final int select_dialog_item_material = 2131361874;
    public static final int select_dialog_multichoice_material = 2131361875;
    public static final int select_dialog_singlechoice_material = 2131361876;
    /**
     * The last blank field gets 2131361878 in the static block, skipping 2131361877 after
     * 2131361876 above, and is the highest value in the class.
     */
    public static final int support_simple_spinner_dropdown_item;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Only blank finals appear here, each once. The inline constants above cannot be assigned
        // here, because a final field that already has an initializer cannot be assigned again.
        abc_action_bar_title_item = 2131361792;
        abc_action_menu_item_layout = 2131361794;
        abc_action_menu_layout = 2131361795;
        abc_action_mode_close_item_material = 2131361797;
        abc_activity_chooser_view = 2131361798;
        abc_activity_chooser_view_list_item = 2131361799;
        abc_cascading_menu_item_layout = 2131361803;
        abc_dialog_title_material = 2131361804;
        abc_expanded_menu_layout = 2131361805;
        abc_list_menu_item_checkbox = 2131361806;
        abc_list_menu_item_icon = 2131361807;
        abc_list_menu_item_layout = 2131361808;
        abc_list_menu_item_radio = 2131361809;
        abc_popup_menu_header_item_layout = 2131361810;
        abc_popup_menu_item_layout = 2131361811;
        abc_screen_simple = 2131361813;
        abc_screen_simple_overlay_action_mode = 2131361814;
        abc_screen_toolbar = 2131361815;
        abc_search_dropdown_item_icons_2line = 2131361816;
        abc_search_view = 2131361817;
        abc_tooltip = 2131361819;
        support_simple_spinner_dropdown_item = 2131361878;
    }
}
