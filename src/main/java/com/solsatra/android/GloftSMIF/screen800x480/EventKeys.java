package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * The names used in the CRM config, in the actions that ActionEvent loads from it, in the data
 * CrmManager hands on and in the state it saves. ActionEvent's keys and CrmManager's name the same
 * fields where one passes data to the other: a pop-up action (state 6) stores its pop-up under
 * POPUP_ID, a purchase action (state 10) its item, quantity and store under GIFT_ITEM,
 * GIFT_QUANTITY and STORE, as the "purchase" pointcut names them, and an action's offer reference
 * is OFFER_ID. The event types are ActionEvent's event names.
 */
public final class EventKeys
{
   // CrmManager: the config and what it dispatches
   public static final String ACTIONS            = "actions";
   public static final String IMPRESSION_GROUPS  = "impression_groups";
   public static final String SECTION_NAMES      = "section_names";
   public static final String TRACKED_SECTIONS   = "sections";
   public static final String SERVER_CONFIG      = "server_config";
   public static final String FEATURES           = "features";
   public static final String STORE_FEATURES     = "store_features";
   public static final String POPUP_FEATURE      = "popup";
   public static final String GIFT_FEATURE       = "gift";
   public static final String BUNDLE_FEATURE     = "bundle";
   public static final String PURCHASE_FEATURE   = "purchase";
   public static final String ENABLED            = "enabled";
   public static final String SERVER_IDS         = "server_ids";
   // dispatch writes "action_type" and "data"; the event id is read back as "type".
   public static final String ACTION_TYPE        = "action_type";
   public static final String DATA               = "data";
   public static final String EVENT_ID           = "type";
   // ImpressionGroup saves its name as "GroupName"; isPopupAvailable reads "popup_id".
   public static final String GROUP_NAME         = "GroupName";
   public static final String POPUP_ID           = "popup_id";
   public static final String PROXY_FLAG         = "proxy";
   public static final String CHECKED_POPUP      = "checked_popup";
   public static final String DOWNLOADED_POPUP   = "downloaded_popup";
   public static final String LAUNCH_POPUP       = "launch_popup";
   public static final String LAUNCHED_POPUP     = "launched_popup";
   public static final String LAUNCH_RESULT      = "launch_result";
   public static final String OFFER_ID           = "offer_id";
   public static final String OFFER_TYPE         = "offer_type";
   public static final String ITEMS              = "items";
   public static final String ITEM_NAME          = "item_name";
   public static final String QUANTITY           = "quantity";
   public static final String STORE              = "store";
   public static final String PRICE              = "price";
   public static final String GIFT_ITEM          = "item";
   public static final String GIFT_QUANTITY      = "quantity";
   public static final String GIFT_STATUS        = "gift_status";
   public static final String GIFT_ERROR         = "gift_error";
   public static final String DEFAULT_GIFT_MODE  = "default";
   public static final String ACTIVE_GIFT_MODE   = "active";

   // ActionEvent: an action of the config
   public static final String missionIdKey       = "id";
   public static final String missionRefKey      = OFFER_ID;
   public static final String eventTypeKey       = "event_type";
   public static final String probabilityKey     = "probability";
   public static final String requiredLevelKey   = "required_level";
   public static final String onlineKey          = "online";
   public static final String sectionNameKey     = "impression_group";
   public static final String sectionKey         = "section_key";
   public static final String emptySectionValue  = "none";
   public static final String levelSectionValue  = "level";
   public static final String sectionMinKey      = "section_min";
   public static final String sectionMaxKey      = "section_max";
   public static final String cooldownRulesKey   = "cooldown";
   public static final String rangeStartKey      = "max";
   public static final String rangeEndKey        = "interval";
   public static final String limitRulesKey      = "rules";
   public static final String ruleNameKey        = "name";
   public static final String ruleConditionsKey  = "conditions";
   public static final String ruleMissionKey     = "mission";
   public static final String missionNameKey     = "mission_name";

   // ActionEvent: the fields of each kind of action
   public static final String itemKey            = POPUP_ID;
   public static final String flagKey            = PROXY_FLAG;
   public static final String quantityKey        = GIFT_ITEM;
   public static final String amountKey          = GIFT_QUANTITY;
   public static final String sourceKey          = STORE;
   public static final String itemListKey        = ITEMS;
   public static final String itemCopyKey        = "item_list";
   public static final String stateKey           = "section";
   public static final String pathKey            = "path";
   public static final String popupKey           = "mission_id";
   public static final String argsKey            = "args";
   public static final String dataKeyA           = "data_a";
   public static final String dataKeyB           = "data_b";
   public static final String dataKeyC           = "data_c";
   public static final String dataKeyD           = "data_d";
   public static final String dataKeyE           = "data_e";

   // ActionEvent: what it adds to its params, reports and saves
   public static final String kindKey            = "kind";
   public static final String eventNameKey       = "event_name";
   public static final String messageKey         = "message";
   public static final String triggerTimesKey    = "trigger_times";
   public static final String reasonKeyA         = "impression_limit";
   public static final String reasonKeyB         = "blocked";
   public static final String reasonKeyC         = "cooldown_limit";
   public static final String reasonValue        = "true";

   // ActionEvent: the trigger data of a pop-up closed (state 16)
   public static final String titleKey           = "title";
   public static final String descriptionKey     = "description";
   public static final String detailKey          = "detail";
   public static final String rewardKey          = "reward";
   public static final String tagKey             = "tag";
   public static final String resultKey          = "result";
   public static final String extraKey           = "extra";
   public static final String infoKey            = "info";

   // ActionEvent: the event types
   public static final String typeFinishMission       = "finish_mission";
   public static final String typeLaunch              = "launch";
   public static final String typeLevelUp             = "level_up";
   public static final String typeNotEnoughResources  = "not_enough_resources";
   public static final String typePurchase            = "purchase";
   public static final String typeResourceEmpty       = "resource_empty";
   public static final String typeUse                 = "use";
   public static final String typeEnterSection        = "enter_section";
   public static final String typeExitSection         = "exit_section";
   public static final String typePause               = "pause";
   public static final String typeClosePopup          = "close_popup";
   public static final String typeUnlockAchievement   = "unlock_achievement";
   public static final String typeUnlockMission       = "unlock_mission";
   public static final String typeStartMission        = "start_mission";
   public static final String typeSkipMission         = "skip_mission";
   public static final String typeAbortMission        = "abort_mission";
   public static final String typeCloseSection        = "close_section";
   public static final String typeShowPopup           = "show_popup";
}
