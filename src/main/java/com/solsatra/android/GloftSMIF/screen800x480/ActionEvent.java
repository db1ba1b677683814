/*
 * Loads one configurable event definition from JSON and decides, each time the event is triggered,
 * whether it may go out. process must run first. It reads the mission settings (id, section,
 * probability, cooldown and limit rules) into fields and into the shared params object, and sets
 * eventState from the event type. trigger then checks the limit rules, an optional impression
 * limiter, the cooldown history, a random draw against the probability and connectivity, and
 * returns 0 or a negative refusal code. Accepted events in states 16 to 18 are sent at once
 * through FedBilling; other states set pendingReport, which collect turns into a copy of params. A
 * static table shared by all instances lets each section key fire once until it is reopened, and
 * snapshot and restore save and reload the trigger history.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class ActionEvent
{

    /**
     * Raw type string read by process. Each recognized value selects an eventState; an
     * unrecognized one leaves eventState as it was.
     */
    private String eventType;

    /**
     * Fixed ids for the 17 event kinds. They are placed into eventIds in the same order as
     * eventNames, so eventIdFor can map a name to its id.
     */
    private static Integer pauseEventId               = new Integer(194333);
    private static Integer enterSectionEventId        = new Integer(194334);
    private static Integer exitSectionEventId         = new Integer(194335);
    private static Integer launchEventId              = new Integer(194336);
    private static Integer purchaseEventId            = new Integer(194337);
    private static Integer levelUpEventId             = new Integer(194338);
    private static Integer useEventId                 = new Integer(194339);
    private static Integer acquireEventId             = new Integer(194340);
    private static Integer notEnoughResourcesEventId  = new Integer(194341);
    private static Integer resourceEmptyEventId       = new Integer(194342);
    private static Integer finishMissionEventId       = new Integer(194343);
    private static Integer abortMissionEventId        = new Integer(194344);
    private static Integer startMissionEventId        = new Integer(194345);
    private static Integer skipMissionEventId         = new Integer(194346);
    private static Integer unlockMissionEventId       = new Integer(194347);
    private static Integer unlockAchievementEventId   = new Integer(194348);
    private static Integer closePopupEventId          = new Integer(194349);  
    
    /**
     * Event names in alphabetical order. Position i must match position i of eventIds, because
     * eventIdFor pairs them by index. Adding a name means adding its id at the same index and
     * raising the count of 17 in eventIdFor.
     */
    private final String[] eventNames   = { "abort_mission",
                                            "acquire",
                                            "close_popup",
                                            "enter_section",
                                            "exit_section",
                                            "finish_mission",
                                            "launch",
                                            "level_up",
                                            "not_enough_resources",
                                            "pause",
                                            "purchase",
                                            "resource_empty",
                                            "skip_mission",
                                            "start_mission",
                                            "unlock_achievement",
                                            "unlock_mission",
                                            "use"};
    
    /**
     * Parallel to eventNames. For example, "launch" sits at index 6 in both arrays, so it maps to
     * launchEventId.
     */
    private final Integer[] eventIds = {abortMissionEventId,
                                        acquireEventId,
                                        closePopupEventId,
                                        enterSectionEventId,
                                        exitSectionEventId,
                                        finishMissionEventId,
                                        launchEventId,
                                        levelUpEventId,
                                        notEnoughResourcesEventId,
                                        pauseEventId,
                                        purchaseEventId,
                                        resourceEmptyEventId,
                                        skipMissionEventId,
                                        startMissionEventId,
                                        unlockAchievementEventId,
                                        unlockMissionEventId,
                                        useEventId  };
        
    /**
     * Set by trigger when an accepted event is not in states 16 to 18. collect reads it and clears
     * it, so each accepted trigger gives at most one report.
     */
    private boolean pendingReport = false;

    /**
     * Shared by every instance. Maps a section key to 0 (open) or 1 (already fired). loadMission
     * reopens its own key, a successful trigger closes it, and resetSectionCounts reopens all
     * keys.
     */
    private static Hashtable sectionCounts = new Hashtable();

    /**
     * Mission id from the last successful loadMission. It stays empty until then, and while it is
     * empty restore accepts any saved state.
     */
    private String currentMissionId = "";
    
    /**
     * Chance from 0 to 1 that trigger lets an event through. loadMission parses it from a string,
     * and it stays 0.0 if it was never parsed.
     */
    private double probability;

    /**
     * Rules that checkConditions matches by name against the triggered event. Each rule may carry
     * conditions, and mission data to copy into params.
     */
    private JsonObject[] limitRules;

    /**
     * TimeRange entries: rangeStart is a count of triggers and rangeEnd a span in seconds, both
     * compared in trigger against triggerTimes. loadCooldownRules appends to this list, and only
     * the constructor empties it.
     */
    private Vector cooldownRules = new Vector();

    /**
     * Trigger times in seconds, oldest first. collect appends (trigger does for states 16–18),
     * trigger trims expired ones, and snapshot and restore save and reload them.
     */
    private Vector triggerTimes = new Vector();

    /**
     * Accumulated output of the event. loadMission, process, checkConditions and trigger all write
     * into it, and collect returns a copy. Keys are overwritten but never cleared, so values can
     * carry over from one call to the next.
     */
    JsonObject params = new JsonObject();

    /**
     * Reference id read by loadMission. When present it replaces the mission id stored under
     * missionRefKey in params.
     */
    private String missionId;

    /**
     * Section this event belongs to. Empty means sectionCounts does not limit the event.
     */
    private String sectionKey;

    /**
     * Section name that loadMission copies into params. It plays no part in sectionCounts, which
     * uses sectionKey.
     */
    String sectionName;

    /**
     * Level read from mission data. When it is positive and no explicit section is given,
     * loadMission uses levelSectionValue as the section.
     */
    int requiredLevel;

    /**
     * When false, trigger refuses the event with -38 while there is no network connection.
     */
    private boolean online;

    /**
     * Both section bounds start at -2 and change only when mission data holds them.
     * checkConditions copies them into params for states 20 to 22.
     */
    private int sectionMinValue;

    private int sectionMaxValue;   
    
    /**
     * Highest timestamp passed to trigger so far. Once it is positive, now() returns it instead of
     * the clock, so every timing check runs in the caller's time frame.
     */
    private long startTime;

    /**
     * Optional impression limiter consulted by trigger. It is null in a new instance, and while it
     * is null the impression check is skipped.
     */
    ImpressionGroup sectionLimiter;
    
    /**
     * Kind of event chosen by process from the event type. It decides which fields process
     * requires, how sendEvent builds its call, and whether trigger sends the event at once or
     * leaves it for collect.
     */
    int eventState;

    /**
     * Conditions of the matched rule joined with ", ". collect adds this text to the report and
     * then clears it.
     */
    private String conditionMessage;


    /**
     * A new instance has no cooldown rules, no section, online allowed, section bounds at -2 and
     * no fixed time. now() therefore follows the clock until trigger receives a timestamp.
     */
    public ActionEvent()
    {
        cooldownRules.removeAllElements();

        sectionKey          = "";
        sectionName         = "";
        requiredLevel       = 0;

        online              = true;
        sectionMinValue     = -2;
        sectionMaxValue     = -2;
        startTime           = 0;
        sectionLimiter      = null;
    }


    /**
     * Returns 0 when some limit rule named whichEvent passes against args, and -37 otherwise. A
     * matching rule with no conditions array, or an empty one, passes at once. When a rule passes
     * and carries mission data, its name and section bounds are copied into params, replacing the
     * values set just before for states 20 to 22.
     */
    private int checkConditions( String whichEvent, JsonObject args )
    {
        boolean ruleResult = false;

        // Start, skip and abort mission events report the loaded section bounds, unless a matching
        // rule's mission data overrides them further down.
        if (eventState == 20 || eventState == 21 || eventState == 22)
        {
            try
            {
                params.putInt(EventKeys.sectionMinKey, sectionMinValue);
                params.putInt(EventKeys.sectionMaxKey, sectionMaxValue);
            }
            catch (Exception e) { }
        }        

        // limitRules stays null, and no rule matches, unless process finds that the mission data
        // holds an object array under limitRulesKey. The first rule whose name equals whichEvent
        // and whose conditions pass returns 0. A rule that throws is reported through
        // GLLib.handleException and the search moves on.
        for (int i = 0; limitRules != null && i < limitRules.length; ++i)
        {
            try
            {
                JsonObject rule = limitRules[i];
                if (rule.getString(EventKeys.ruleNameKey).equals(whichEvent))
                {
                    // Both checks must hold. A conditions entry of another type counts as no
                    // conditions, and the rule passes.
                    if (!rule.hasKey(EventKeys.ruleConditionsKey) || !rule.hasStringArray(EventKeys.ruleConditionsKey))
                    {
                        conditionMessage = "";
                        ruleResult = true;
                    }
                    else
                    {
                        try
                        {
                            String[] conditions = rule.getStringArray(EventKeys.ruleConditionsKey);

                            if (conditions.length <= 0)
                            {
                                conditionMessage = "";
                                ruleResult = true;
                            }
                            else
                            {
                                String conditionList = "";
                                for (int w = 0; w < conditions.length; w++)
                                {
                                    conditionList = conditionList + conditions[w] + ", ";
                                }
                                boolean allConditionsMet = true;

                                // Every condition must pass; one false result makes ruleResult
                                // false. In that case the search goes on to later rules with the
                                // same name.
                                for (int p = 0; p < conditions.length; p++)
                                {
                                    // a condition reads "<key> <operator> <value>"
                                    String s = conditions[p];
                                    String expectedValue = "";
                                    String operator = "";
                                    String key = "";
                                    int section = 0;

                                    // Splits the condition on spaces: characters before the first
                                    // space form the key, the next run forms the operator, and the
                                    // rest forms the value. Once the value has begun, spaces are
                                    // kept, so "name == big box" gives "name", "==" and "big box".
                                    // Leading spaces, and repeated spaces between key and
                                    // operator, are skipped. A second space after the operator,
                                    // however, becomes the first character of the value.
                                    for (int c = 0; c < s.length(); c++)
                                    {
                                        if ((s.charAt(c) != " ".charAt(0)) || section >= 2)
                                        {
                                            if (section != 0)
                                            {
                                                if (section == 1)
                                                {
                                                    operator = operator + s.charAt(c);
                                                }
                                                else if (section == 2)
                                                {
                                                    expectedValue = expectedValue + s.charAt(c);
                                                }
                                            }
                                            else
                                            {
                                                key = key + s.charAt(c);
                                            }
                                        }
                                        else if (key.equals(""))
                                        {
                                            section = 0;
                                        }
                                        else if (operator.equals(""))
                                        {
                                            section = 1;
                                        }
                                        else if (expectedValue.equals(""))
                                        {
                                            section = 2;
                                        }
                                    }
                                    
                                    boolean conditionResult = compareValue(key, operator, expectedValue, args);
                                    allConditionsMet = allConditionsMet && conditionResult;
                                }

                                ruleResult = allConditionsMet;

                                // Only a passing rule records its conditions. For example, ["level
                                // > 5", "vip == true"] becomes "level > 5, vip == true".
                                if (ruleResult)
                                {
                                    try
                                    {
                                        conditionMessage = "";
                                        for ( int w = 0; w < conditions.length ; w++ )
                                        {
                                            if (w != 0)
                                            {
                                                conditionMessage = conditionMessage + ", ";
                                            }
                                            conditionMessage = conditionMessage + conditions[w].toString();
                                        }
                                    }
                                    catch (Exception e2) { }
                                }
                            }
                        }
                        catch (Exception e2) { }
                    }

                    // A passing rule ends the search with 0, whether or not it carries mission
                    // data.
                    if (ruleResult)
                    {
                        if (!rule.hasKey(EventKeys.ruleMissionKey))
                        {
                            return 0;
                        }

                        JsonObject missionData = (JsonObject)rule.get(EventKeys.ruleMissionKey);
                        if (missionData == null)
                        {
                            return 0;
                        }

                        // Each mission field is copied only if it can be read. A missing one
                        // leaves the earlier params value in place.
                        try
                        {
                            String missionName = missionData.getString(EventKeys.missionNameKey);
                            params.put(EventKeys.missionNameKey, missionName);
                        }
                        catch (Exception e2) { }

                        try
                        {
                            int sectionMax = missionData.getInt(EventKeys.sectionMaxKey);
                            params.putInt(EventKeys.sectionMaxKey, sectionMax);
                        }
                        catch (Exception e2) { }

                        try
                        {
                            int sectionMin = missionData.getInt(EventKeys.sectionMinKey);
                            params.putInt(EventKeys.sectionMinKey, sectionMin);
                        }
                        catch (Exception e2) { }

                        return 0;
                    }
                }
            }
            catch (Exception e)
            {
                GLLib.handleException();
            }
        }

        // Reached when limitRules is null, no rule has this name, or every rule with this name
        // failed or threw.
        return -37;
    }


    /**
     * Accepts null or an empty array without reading any element.
     */
    private void notifyListeners(Object[] event)
    {
        if (event != null && event.length > 0)
        {
            String sectionName = event[0].toString();
        }
    }


    /**
     * Reads args[key] first as an int, then as a boolean, then as a string, and moves on whenever
     * a read or the parse of expectedText throws. Ints support >, ==, < and !=; booleans and
     * strings support only == and !=. A missing key, or an unsupported operator on a value that
     * was read, gives false. For example, "level >= 3" is false for any int level.
     */
    private static boolean compareValue( String key, String operator, String expectedText, JsonObject args )
    {
        if (args.hasKey(key))
        {
            int value;
            int expectedIntValue;

            try
            {
                value = args.getInt(key);
                expectedIntValue = 0;

                if (expectedText.length() < 10)
                {
                    expectedIntValue = Integer.parseInt(expectedText);
                }

                if (operator.equals(">"))
                {
                    return value > expectedIntValue;
                }
                else if (operator.equals("=="))
                {
                    return value == expectedIntValue;
                }
                else if (operator.equals("<"))
                {
                    return value < expectedIntValue;
                }
                else if (operator.equals("!="))
                {
                    return value != expectedIntValue;
                }
            }
            catch (Exception r)
            {
                // Reached when the value is not an int or expectedText is not a number, as in "vip
                // == true". The expected side counts as true only for the exact text "true", so
                // "True" is compared as false.
                try
                {
                    boolean booleanValue = args.getBoolean(key);
                    boolean expectedBooleanValue = false;

                    if (expectedText.equals("true"))
                    {
                        expectedBooleanValue = true;
                    }

                    if (operator.equals("=="))
                    {
                        return booleanValue == expectedBooleanValue;
                    }
                    else if (operator.equals("!="))
                    {
                        return booleanValue != expectedBooleanValue;
                    }
                }
                catch (Exception r2)
                {
                    // The last fallback compares text exactly. For example, "mode != easy" passes
                    // when mode is "hard".
                    try
                    {
                        String stringValue = args.getString(key);
                        if (operator.equals("=="))
                        {
                            return stringValue.equals(expectedText);
                        }
                        else if (operator.equals("!="))
                        {
                            return !stringValue.equals(expectedText);
                        }
                    }
                    catch (Exception r3) { }
                }
            }
        }
        return false;
    }


    /**
     * Linear search over the 17 name and id pairs. An unknown or empty name gives Integer 0
     * instead of null, so sendEvent always has an id to pass.
     */
    private Integer eventIdFor( String eventName )
    {
        Integer result = null;

        for ( int i = 0 ; i < 17 ; i++ )
        {
            if ( eventNames[i].equals(eventName) )
            {
                result = eventIds[i];

                return result;
            }
        }

        result = new Integer(0);

        return result;
    }


    /**
     * Reads the mission description into fields and params. The mission id and the probability key
     * are required, and any cooldown rules must be complete. Any other field that is missing or
     * has the wrong type keeps its earlier value, because each read swallows its exception.
     * Returns -34 when a requirement fails and 0 otherwise; an exception from the section lookup
     * propagates to process.
     */
    private int loadMission( JsonObject missionData ) throws Exception
    {
        int result = 0;

        // mission id is required, otherwise we know nothing about the mission
        try
        {
            // The id is stored under both the id key and the reference key, so the reference falls
            // back to the id when the mission data has no reference.
            currentMissionId = missionData.getString(EventKeys.missionIdKey);
            params.put(EventKeys.missionIdKey, currentMissionId);
            params.put(EventKeys.missionRefKey, currentMissionId);
        }
        catch (Exception e)
        {
            result = -34;
            return result;
        }

        try
        {
            missionId = missionData.getString(EventKeys.missionRefKey);
            params.put(EventKeys.missionRefKey, missionId);
        }
        catch (Exception e2) { }

        try
        {
            requiredLevel = missionData.getInt(EventKeys.requiredLevelKey);
            params.putInt(EventKeys.requiredLevelKey, requiredLevel);
        }
        catch (Exception e2) { }

        try
        {
            online = missionData.getBoolean(EventKeys.onlineKey);
            // online is stored in params as the text "true" or "false".
            params.put(EventKeys.onlineKey, String.valueOf(online));
        }
        catch (Exception e2) { }

        try
        {
            sectionName = missionData.getString(EventKeys.sectionNameKey);
            params.put(EventKeys.sectionNameKey, sectionName);
        }
        catch (Exception e2) { }

        // Exactly one branch below runs. Each one reopens the chosen section in the shared
        // sectionCounts table, including the empty key.
        sectionKey = "";

        if (missionData.hasKey(EventKeys.sectionKey))
        {
            sectionKey = missionData.getString(EventKeys.sectionKey);

            // emptySectionValue is treated the same as having no section at all.
            if (sectionKey.equals(EventKeys.emptySectionValue))
            {
                sectionKey = "";
            }

            params.put(EventKeys.sectionKey, sectionKey);
            sectionCounts.put(sectionKey, new Integer(0));
        }
        else if (requiredLevel > 0)
        {
            // A mission that requires a level but names no section falls into the shared
            // levelSectionValue section, so all such events limit each other.
            sectionKey = EventKeys.levelSectionValue;
            params.put(EventKeys.sectionKey, sectionKey);
            sectionCounts.put(sectionKey, new Integer(0));
        }
        else
        {
            params.put(EventKeys.sectionKey, sectionKey);
            sectionCounts.put(sectionKey, new Integer(0));
        }

        try
        {
            sectionMinValue = missionData.getInt(EventKeys.sectionMinKey);
            params.putInt(EventKeys.sectionMinKey, sectionMinValue);
        }
        catch (Exception e2) { }

        try
        {
            sectionMaxValue = missionData.getInt(EventKeys.sectionMaxKey);
            params.putInt(EventKeys.sectionMaxKey, sectionMaxValue);
        }
        catch (Exception e2) { }

        // The whole load fails on an incomplete cooldown rule or a missing probability. Fields
        // already read above keep the values set.
        if (loadCooldownRules(missionData) == -34 || (missionData.get(EventKeys.probabilityKey) == null))
        {
            result = -34;
            return result;
        }
            
        // A probability that is present but is not a string, or cannot be parsed, leaves the
        // previous probability in place without failing the load.
        try
        {
            String name = EventKeys.probabilityKey;
            Object val = missionData.get(name);

            if (val == null)
            {
                throw new Exception("Key not found: " + name);
            }

            probability = Double.parseDouble((String)val);
        }
        catch (Exception e) { }
        
        // The rules are replaced only when a rule array is present; otherwise the rules from an
        // earlier load stay in effect.
        if (missionData.hasKey(EventKeys.limitRulesKey) && missionData.hasObjectArray(EventKeys.limitRulesKey))
        {
            try
            {
                limitRules = missionData.getObjectArray(EventKeys.limitRulesKey);
            }
            catch (Exception e) { }
        }
        
        return 0;
    }


    /**
     * Converts each cooldown entry into a TimeRange. An entry missing either range key stops the
     * method with -34, and the rules already appended from earlier entries stay in the list.
     * Having no array at all is fine and returns 0.
     */
    private int loadCooldownRules( JsonObject missionData ) throws Exception
    {
        int result = 0;
        
        if (missionData.hasKey(EventKeys.cooldownRulesKey) && missionData.hasObjectArray(EventKeys.cooldownRulesKey))
        {
            JsonObject[] cooldownArray = missionData.getObjectArray(EventKeys.cooldownRulesKey);

            for ( int i = 0 ; i < cooldownArray.length ; ++i )
            {
                JsonObject rule = cooldownArray[i];

                if (rule.get(EventKeys.rangeStartKey) == null || (rule.get(EventKeys.rangeEndKey) == null))
                {
                    result = -34;
                    return result;
                }

                TimeRange cooldownRule = new TimeRange(this, (byte)0);
                cooldownRule.rangeEnd = rule.getInt(EventKeys.rangeEndKey);
                cooldownRule.rangeStart = rule.getInt(EventKeys.rangeStartKey);
                cooldownRules.addElement(cooldownRule);
            }
        }

        return result;
    }


    /**
     * Clock time truncated to whole seconds, so 1999 ms gives 1.
     */
    public static long currentTimeSeconds()
    {
        return (GLLib.currentTimeMillis() / 1000);
    }


    /**
     * Reopens every section that any instance has registered by setting its count back to 0, so
     * its next event may fire again.
     */
    public static void resetSectionCounts()
    {
        Enumeration itr = sectionCounts.keys();

        while (itr.hasMoreElements())
        {
            Object key = itr.nextElement();
            sectionCounts.remove(key);
            sectionCounts.put(key, new Integer(0));
        }
    }


    /**
     * Time base for the checks in trigger: the highest timestamp trigger has seen, or the clock in
     * seconds while no positive timestamp has arrived.
     */
    private long now()
    {     
        if (startTime > 0)
        {
            return startTime;
        }
        else
        {
            return currentTimeSeconds();
        }
    }


    /**
     * Joins the string array under pathKey with "-", so ["menu","shop","gems"] gives
     * "menu-shop-gems", and stores the result in params. Returns null when the key is absent or
     * does not hold a string array, which process treats as a failure. An empty array gives "" and
     * passes.
     */
    private String joinSections( JsonObject data )
    {
        String joined = null;

        if (data.hasKey(EventKeys.pathKey))
        {
            String[] path;

            try
            {
                path = data.getStringArray(EventKeys.pathKey);
            }
            catch (Exception e)
            {
                return joined;
            }

            joined = "";
            int size = path.length;

            for ( int i = 0 ; i < size ; i++ )
            {
                if ( i != 0 )
                {
                    joined = joined + "-";
                }

                joined = joined + path[i];
            }

            params.put(EventKeys.pathKey, joined);
        }

        return joined;
    }


    /**
     * Sends an accepted event of state 16, 17 or 18 through FedBilling; other states send nothing
     * here. Each call is made only when FedBilling has an instance. Any exception is swallowed, so
     * a failed send does not stop trigger.
     */
    private void sendEvent( JsonObject data )
    {
        switch ( eventState )
        {
            // Each optional field read from data starts as "", and the loop below turns it into
            // "N/A".
            case 16 :
                try
                {
                    String eventName = "";

                    if ( params.hasKey(EventKeys.eventNameKey) )
                    {
                        eventName = params.getString(EventKeys.eventNameKey);
                    }

                    // The name comes from params, where trigger stored it just before calling this
                    // method.
                    Integer eventId = eventIdFor(eventName);

                    String level = "";

                    if ( data.hasKey(EventKeys.titleKey) )
                    {
                        level = data.getString(EventKeys.titleKey);
                    }

                    String category = "";

                    if ( data.hasKey(EventKeys.quantityKey) )
                    {
                        category = data.getString(EventKeys.quantityKey);
                    }

                    String currency = "";

                    if ( data.hasKey(EventKeys.descriptionKey) )
                    {
                        currency = data.getString(EventKeys.descriptionKey);
                    }

                    String weapon = "";

                    if ( data.hasKey(EventKeys.detailKey) )
                    {
                        weapon = data.getString(EventKeys.detailKey);
                    }

                    String amountSpent = "";

                    if ( data.hasKey(EventKeys.itemKey) )
                    {
                        amountSpent = data.getString(EventKeys.itemKey);
                    }

                    String amountLeft = "";

                    if ( data.hasKey(EventKeys.amountKey) )
                    {
                        amountLeft = data.getString(EventKeys.amountKey);
                    }

                    String gift = "";

                    if ( data.hasKey(EventKeys.rewardKey) )
                    {
                        gift = data.getString(EventKeys.rewardKey);
                    }

                    String tag = "";

                    if ( data.hasKey(EventKeys.tagKey) )
                    {
                        tag = data.getString(EventKeys.tagKey);
                    }

                    String outcome = "";

                    if ( data.hasKey(EventKeys.resultKey) )
                    {
                        outcome = data.getString(EventKeys.resultKey);
                    }

                    String note = "";

                    if ( data.hasKey(EventKeys.extraKey) )
                    {
                        note = data.getString(EventKeys.extraKey);
                    }

                    String extra = "";

                    if ( data.hasKey(EventKeys.infoKey) )
                    {
                        extra = data.getString(EventKeys.infoKey);
                    }

                    // Twelve values in a fixed order, with the event id in fifth place.
                    Object[] param = { level, category, currency, weapon, eventId,
                                       amountSpent, amountLeft, gift, tag, outcome, note, extra };
                    
                    // Only empty strings become "N/A". The Integer event id is never a String, so
                    // it is passed unchanged.
                    for (int i = 0; i < param.length; i++)
                    {
                        if ((param[i] instanceof String) && ((String) param[i]).equals(""))
                        {
                            param[i] = "N/A";
                        }
                    }

                    if (com.solsatra.android2d.billing.FedBilling.getInstance() != null)
                    {
                        com.solsatra.android2d.billing.FedBilling.callFedMethod(193503, param);
                    }
                }
                catch (Exception e) { }
                break;

            // Unlock achievement sends only the id of the triggered event name.
            case 17 :
                try
                {
                    String eventName = "";

                    if ( params.hasKey(EventKeys.eventNameKey) )
                    {
                        eventName = params.getString(EventKeys.eventNameKey);
                    }

                    Integer eventId = eventIdFor(eventName);

                    Object[] param = { eventId  };

                    if (com.solsatra.android2d.billing.FedBilling.getInstance() != null)
                    {
                        com.solsatra.android2d.billing.FedBilling.callFedMethod(193595, param);
                    }
                }
                catch (Exception e) { }
                break;

            // Sends the popup id that process stored for state 18, or "" when none was stored.
            case 18 :
                try
                {
                    String strMissionId = "";

                    if ( params.hasKey(EventKeys.popupKey) )
                    {
                        strMissionId = params.getString(EventKeys.popupKey);
                    }

                    Object[] param = { strMissionId };

                    if (com.solsatra.android2d.billing.FedBilling.getInstance() != null)
                    {
                        com.solsatra.android2d.billing.FedBilling.callFedMethod(193597, param);
                    }
                }
                catch (Exception e) { }
                break;
        }

    }


    /**
     * Loads the mission from eventData, sets eventState from the event type, and copies the fields
     * that kind of event needs into params. Returns -34 when the mission load fails, the type is
     * missing, or a field the state requires is absent or invalid, and 0 otherwise. An exception
     * thrown inside the try, including one from loadMission, lands in the outer catch, and the
     * method then returns 0.
     */
    public final int process( JsonObject eventData )
    {
        int result = 0;
        boolean isNumber = false;
        JsonObject[] args = null;

        try
        {
            // A failed load returns before the type is read, so eventState and the type-specific
            // params keep their previous values.
            result = loadMission(eventData);
            if (result == -34)
            {
                return -34;
            }            
            
            // An unmatched type leaves eventState as it was on the previous call (0 on a new
            // instance) and reaches the default case.
            if (eventData.hasKey(EventKeys.eventTypeKey))
            {
                eventType = eventData.getString(EventKeys.eventTypeKey).toString();
                
                if ( eventType.equals(EventKeys.typeFinishMission) )
                {
                    eventState = 6;
                }
                else if ( eventType.equals(EventKeys.typeLaunch) )
                {
                    eventState = 7;
                }
                else if ( eventType.equals(EventKeys.typeLevelUp) )
                {
                    eventState = 8;
                }
                else if ( eventType.equals(EventKeys.typeNotEnoughResources) )
                {
                    eventState = 9;
                }
                else if ( eventType.equals(EventKeys.typePurchase) )
                {
                    eventState = 10;
                }
                else if ( eventType.equals(EventKeys.typeResourceEmpty) )
                {
                    eventState = 11;
                }
                else if ( eventType.equals(EventKeys.typeUse) )
                {
                    eventState = 12;
                }
                else if ( eventType.equals(EventKeys.typeEnterSection) )
                {
                    eventState = 13;
                }
                else if ( eventType.equals(EventKeys.typeExitSection) )
                {
                    eventState = 14;
                }
                else if ( eventType.equals(EventKeys.typePause) )
                {
                    eventState = 15;
                }
                else if ( eventType.equals(EventKeys.typeClosePopup) )
                {
                    eventState = 16;
                }
                else if ( eventType.equals(EventKeys.typeUnlockAchievement) )
                {
                    eventState = 17;
                }
                else if ( eventType.equals(EventKeys.typeUnlockMission) )
                {
                    eventState = 18;
                }
                else if ( eventType.equals(EventKeys.typeStartMission) )
                {
                    eventState = 20;
                }
                else if ( eventType.equals(EventKeys.typeSkipMission) )
                {
                    eventState = 21;
                }
                else if ( eventType.equals(EventKeys.typeAbortMission) )
                {
                    eventState = 22;
                }
                else if ( eventType.equals(EventKeys.typeCloseSection) )
                {
                    eventState = 23;
                }
                else if ( eventType.equals(EventKeys.typeShowPopup) )
                {
                    eventState = 19;
                }
                
                // The chosen state is also reported in params under kindKey.
                params.putInt(EventKeys.kindKey, eventState);
                
                switch ( eventState )
                {
                    // Finish mission needs an item. The flag defaults to false and is stored as
                    // text.
                    case 6 :
                        if ( !eventData.hasKey(EventKeys.itemKey) )
                        {
                            result = -34;
                        }
                        else
                        {
                            String itemKey = eventData.getString(EventKeys.itemKey);
                            params.put(EventKeys.itemKey, itemKey);

                            boolean flag = false;

                            if ( eventData.hasKey(EventKeys.flagKey) )
                            {
                                flag = eventData.getBoolean(EventKeys.flagKey);
                            }

                            params.put(EventKeys.flagKey, String.valueOf(flag));
                        }
                        break;
                    // Enter section needs a state value, which is stored in its text form.
                    case 13 :
                        if ( !eventData.hasKey(EventKeys.stateKey) )
                        {
                            result = -34;
                        }
                        else
                        {
                            String state = eventData.get(EventKeys.stateKey).toString();
                            params.put(EventKeys.stateKey, state);

                        }
                        break;
                    // Launch and level up both need a readable path.
                    case 7 :
                        String joined = joinSections(eventData);
                        if ( joined == null )
                        {
                            result = -34;
                        }
                        break;
                    case 8 :
                        String joined2 = joinSections(eventData);
                        if ( joined2 == null )
                        {
                            result = -34;
                        }
                        break;
                    // Purchase needs a quantity and an integer amount. A missing source is stored
                    // as "".
                    case 10 :
                        if ( !eventData.hasKey(EventKeys.quantityKey) )
                        {
                            result = -34;
                        }
                        else
                        {
                            String text = eventData.getString(EventKeys.quantityKey);
                            params.put(EventKeys.quantityKey, text);

                            if ( !eventData.hasKey(EventKeys.amountKey) )
                            {
                                result = -34;
                            }
                            else
                            {
                                int amount = eventData.getInt(EventKeys.amountKey);
                                params.putInt(EventKeys.amountKey, amount);

                                String source = "";

                                if ( eventData.hasKey(EventKeys.sourceKey) )
                                {
                                    source = eventData.getString(EventKeys.sourceKey);
                                }

                                params.put(EventKeys.sourceKey, source);
                            }
                        }
                        break;
                    // Not-enough-resources accepts the amount in any form whose text is all
                    // digits. For example, "12" passes, while "-3", "1.5" and "" give -34.
                    case 9 :
                        if ( !eventData.hasKey(EventKeys.quantityKey) )
                        {
                            result = -34;
                        }
                        else
                        {
                            String text2 = eventData.get(EventKeys.quantityKey).toString();
                            params.put(EventKeys.quantityKey, text2);

                            if ( !eventData.hasKey(EventKeys.amountKey) )
                            {
                                result = -34;
                            }
                            else
                            {
                                String text3 = eventData.get(EventKeys.amountKey).toString();

                                isNumber = false;

                                if ( text3.length() > 0 )
                                {
                                    isNumber = true;

                                    for ( int c = 0 ; c < text3.length() ; c++ )
                                    {
                                        if ( text3.charAt(c) < '0' || text3.charAt(c) > '9' )
                                        {
                                            isNumber = false;

                                            break;
                                        }
                                    }
                                }

                                if ( isNumber )
                                {
                                    params.put(EventKeys.amountKey, new Integer(Integer.parseInt(eventData.get(EventKeys.amountKey).toString())));

                                    String text4 = "";

                                    if ( eventData.hasKey(EventKeys.sourceKey) )
                                    {
                                        text4 = eventData.getString(EventKeys.sourceKey);
                                    }

                                    params.put(EventKeys.sourceKey, text4);
                                }
                                else
                                {
                                    result = -34;
                                }
                            }
                        }
                        break;
                    // Resource empty, and use below, store the item list text under two keys.
                    case 11 :
                        if ( !eventData.hasKey(EventKeys.itemListKey) )
                        {
                            result = -34;
                        }
                        else
                        {
                            String text5 = eventData.getArrayAsString(EventKeys.itemListKey).toString();
                            params.put(EventKeys.itemListKey, text5);
                            params.put(EventKeys.itemCopyKey, text5);

                            String source3 = "";

                            if ( eventData.hasKey(EventKeys.sourceKey) )
                            {
                                source3 = eventData.getString(EventKeys.sourceKey);
                            }

                            params.put(EventKeys.sourceKey, source3);
                        }
                        break;
                    case 12 :
                        if ( !eventData.hasKey(EventKeys.itemListKey) )
                        {
                            result = -34;
                        }
                        else
                        {
                            String text6 = eventData.getArrayAsString(EventKeys.itemListKey).toString();
                            params.put(EventKeys.itemListKey, text6);
                            params.put(EventKeys.itemCopyKey, text6);

                            String source2 = "";

                            if ( eventData.hasKey(EventKeys.sourceKey) )
                            {
                                source2 = eventData.getString(EventKeys.sourceKey);
                            }

                            params.put(EventKeys.sourceKey, source2);
                        }
                        break;                   
                    // Unlock mission needs a popup id, which sendEvent sends later.
                    case 18 :
                        if ( !eventData.hasKey(EventKeys.popupKey) )
                        {
                            result = -34;
                        }
                        else
                        {
                            String text2 = eventData.getString(EventKeys.popupKey);
                            params.put(EventKeys.popupKey, text2);
                        }
                        break;
                    // State 19 copies the first two fields when they are present and requires the
                    // other three. It returns -34 as soon as one of those three is missing.
                    case 19 :
                        if (eventData.hasKey(EventKeys.dataKeyA))
                        {
                            params.put(EventKeys.dataKeyA, eventData.get(EventKeys.dataKeyA).toString());
                        }

                        if (eventData.hasKey(EventKeys.dataKeyB))
                        {
                            params.put(EventKeys.dataKeyB, eventData.get(EventKeys.dataKeyB).toString());
                        }

                        if (eventData.hasKey(EventKeys.dataKeyC))
                        {
                            params.put(EventKeys.dataKeyC, eventData.get(EventKeys.dataKeyC).toString());
                        }
                        else
                        {
                            result = -34;
                            return result;
                        }
                        
                        if (eventData.hasKey(EventKeys.dataKeyD))
                        {
                            params.put(EventKeys.dataKeyD, eventData.get(EventKeys.dataKeyD).toString());
                        }
                        else
                        {
                            result = -34;
                            return result;
                        }
                        
                        if (eventData.hasKey(EventKeys.dataKeyE))
                        {
                            params.put(EventKeys.dataKeyE, eventData.get(EventKeys.dataKeyE).toString());
                        }
                        else
                        {
                            result = -34;
                            return result;
                        }
                        break;
                    // Start, skip and abort mission pass any args array to notifyListeners. Abort
                    // also needs a readable path.
                    case 20 :
                        if (eventData.hasKey(EventKeys.argsKey))
                        {
                            args = eventData.getObjectArray(EventKeys.argsKey);
                        }
                        
                        notifyListeners(args);
                        break;
                    case 21 :
                        if (eventData.hasKey(EventKeys.argsKey))
                        {
                            args = eventData.getObjectArray(EventKeys.argsKey);
                        }
                        
                        notifyListeners(args);
                        break;
                    case 22 :
                        if (eventData.hasKey(EventKeys.argsKey))
                        {
                            args = eventData.getObjectArray(EventKeys.argsKey);
                        }
                        
                        notifyListeners(args);
                        String abortPath = joinSections(eventData);
                        if ( abortPath == null )
                        {
                            result = -34;
                        }
                        break;
                    // States 14, 15, 16, 17 and 23 need no extra fields, and neither does an
                    // unmatched type.
                    default :
                        break;
                }
            }
            else
            {
                result = -34;
            }

            if (result == -34)
            {
                return -34;
            }
        }
        catch ( Exception e3 ) { }

        return 0;
    }


    /**
     * Decides whether the named event fires now. Returns -37 when no limit rule passes, -36 when
     * the impression limiter refuses, and -35 when the cooldown history or the random draw
     * refuses. Returns -38 when offline or when the popup cannot be shown, and 0 otherwise. A
     * result of 0 does not by itself mean delivery: if the section has already fired, nothing is
     * sent or recorded.
     */
    public final int trigger(String name, JsonObject eventData, long timeStamp)
    {
        int checkResult = checkConditions(name, eventData);
        int result = 0;
        int triggerResult = checkResult;

        if (checkResult == 0)
        {
            // Earlier or equal timestamps are ignored, so the time base never moves back.
            if (timeStamp > startTime)
            {
                startTime = timeStamp;
            }

            // The name is stored before any check, so params holds the latest triggered name even
            // when the event is refused.
            params.put(EventKeys.eventNameKey, name);

            if (triggerResult == 0)
            {
                long currentTime = now();
                boolean checkScreenResult = true;

                // First drops impressions older than maxInterval, then tests each limit against
                // the impressions that remain.
                if (null != sectionLimiter)
                {
                    ImpressionGroup group = sectionLimiter;

                    for (int i = 0; i < group.impressions.size(); i++)
                    {
                        // Removing at i-- keeps the index on the element that slid into the freed
                        // slot.
                        long impression = Long.parseLong(group.impressions.elementAt(i).toString());                       
                        
                        long diff = currentTime - impression;
                        boolean tooOld;
                        tooOld = diff > group.maxInterval;

                        if (tooOld)
                        {
                            group.impressions.removeElementAt(i--);
                        }
                    }

                    // For a limit of maxCount impressions per interval, the maxCount-th most
                    // recent impression must be at least interval seconds old. With maxCount 2,
                    // interval 60 and impressions [950, 970] at time 1000, firstIndex is 0, giving
                    // 950. 1000 - 950 = 50, which is below 60, so the event is refused with -36.
                    for (int i = 0; i < group.limits.size(); ++i)
                    {
                        ImpressionLimit limit = (ImpressionLimit)group.limits.elementAt(i);
                        if (limit.maxCount <= group.impressions.size())
                        {
                            int mostRecentTir = limit.maxCount - 1;

                            int firstIndex = group.impressions.size() - 1 - mostRecentTir;
                            if (firstIndex >= 0 && firstIndex < group.impressions.size())
                            {
                                int firstTime = Integer.parseInt(group.impressions.elementAt(firstIndex).toString());
                                
                                long diff = currentTime - firstTime;
                                
                                if (diff < limit.interval)
                                {
                                    checkScreenResult = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (checkScreenResult)
                {
                    now();

                    // Discards the oldest trigger times while each is at least rangeEnd old for
                    // every rule, and stops at the first time still inside some rule's span. With
                    // one rule of rangeEnd 600 at time 1000, 300 is dropped (700 old), while 500
                    // (500 old) stays and ends the loop.
                    if (cooldownRules.size() > 0)
                    {
                        boolean mayDiscard = true;

                        while (triggerTimes.size() > 0 && mayDiscard)
                        {
                            long oldestTriggerTime = Long.parseLong(triggerTimes.firstElement().toString());

                            for (int i = 0; i < cooldownRules.size(); i++)
                            {
                                TimeRange tir = (TimeRange)cooldownRules.elementAt(i);
                                
                                long baseline = now();
                                long diff = baseline - oldestTriggerTime;
                                
                                if (diff < tir.rangeEnd)
                                {
                                    mayDiscard = false;
                                }
                            }

                            if (mayDiscard)
                            {
                                triggerTimes.removeElementAt(0);
                            }
                        }
                    }

                    boolean willTrigger = true;
                    // nextInt(100) + 1 runs from 1 to 100, and % 100 turns 100 into 0, so whim
                    // takes the 100 values 0.00 to 0.99 with equal chance. The event passes when
                    // whim <= probability. A probability of 0.25 lets 26 of the 100 values
                    // through, and 0.0 still lets the single value 0 through.
                    double whim = (double)((new Random().nextInt(100) + 1) % 100) / 100.0;

                    willTrigger = !(whim > probability);

                    if (willTrigger)
                    {
                        // Each rule whose rangeStart is at most the number of recorded triggers
                        // allows at most rangeStart triggers per rangeEnd seconds: the oldest of
                        // the last rangeStart times must be at least rangeEnd old. With rangeStart
                        // 3, rangeEnd 600 and times [100, 400, 700, 900] at 1000, the last three
                        // start at 400. 1000 - 400 = 600 is not below 600, so the rule allows the
                        // event.
                        for (int i = 0; i < cooldownRules.size(); i++)
                        {
                            TimeRange tir = (TimeRange)cooldownRules.elementAt(i);
                            if (tir.rangeStart <= triggerTimes.size())
                            {
                                // Works on a copy so that triggerTimes itself is not trimmed.
                                Vector history = new Vector();

                                for (int t = 0; t < triggerTimes.size(); t++)
                                {
                                    Long timeFound = (Long)triggerTimes.elementAt(t);
                                    history.addElement(timeFound);
                                }

                                while (history.size() > tir.rangeStart)
                                {
                                    history.removeElementAt(0);
                                }

                                long firstTime = Long.parseLong(history.elementAt(0).toString());

                                long baseline = now();
                                long diff = baseline - firstTime;

                                if (diff < tir.rangeEnd)
                                {
                                    willTrigger = false;
                                    break;
                                }
                            }
                        }
                    }

                    // A refused draw or cooldown gives -35 without checking connectivity.
                    if (!willTrigger)
                    {
                        triggerResult = -35;
                    }
                    else
                    {
                        // refused when offline, or when the event cannot be shown
                        boolean blocked;

                        // The mission's online flag only matters while there is no connection.
                        // Beyond that, state 6 needs CrmManager to accept params, and state 10
                        // needs a connection regardless of the flag.
                        if (!online && !com.solsatra.android.wrapper.NetworkState.isConnected())
                        {
                            blocked = true;
                        }
                        else if (eventState == 6)
                        {
                            blocked = !CrmManager.getInstance().isPopupAvailable(params);
                        }
                        else if (eventState == 10)
                        {
                            blocked = !com.solsatra.android.wrapper.NetworkState.isConnected();
                        }
                        else
                        {
                            blocked = false;
                        }

                        if (blocked)
                        {
                            triggerResult = -38;
                        }
                        else
                        {
                            triggerResult = 0;
                        }
                    }
                }
                else
                {
                    // -36 means the impression limiter refused; the cooldowns and the random draw
                    // are not consulted.
                    triggerResult = -36;
                }

                // An empty section always passes; otherwise the shared count for the section must
                // be 0. A section already at 1 keeps the result at 0 but sends and records
                // nothing.
                if (triggerResult == 0 && (sectionKey.length() == 0 
                                            ? true 
                                            : (sectionCounts.containsKey(sectionKey) && (Integer.parseInt(sectionCounts.get(sectionKey).toString()) == 0))))
                {
                    // Closing the section blocks every instance with this key until loadMission or
                    // resetSectionCounts sets it back to 0.
                    if (sectionKey.length() > 0)
                    {
                        sectionCounts.put(sectionKey, new Integer(1));
                    }
 
                    switch ( eventState )
                    {
                        // These three states are delivered here, so trigger records their time in
                        // the cooldown history and the impression limiter itself. For the other
                        // states, collect records the time when the report is taken.
                        case 16 :
                        case 17 :
                        case 18 :
                            sendEvent(eventData);
                            if (!cooldownRules.isEmpty())
                            {
                                triggerTimes.addElement(new Long(now()));
                            }
                            if (null != sectionLimiter)
                            {
                                sectionLimiter.impressions.addElement(new Long(now()));
                            }
                            break;
                            
                        // Other states are only marked as pending; nothing is sent until collect
                        // is called.
                        default :
                            pendingReport = true;
                            break;
                    }
                }
            }
            else
            {
                try
                {
                    JsonObject myParams = new JsonObject();

                    // Picks the reason key that matches the refusal code.
                    switch (triggerResult)
                    {
                        case -38 :
                            myParams.put(EventKeys.reasonKeyB, EventKeys.reasonValue);

                            CrmManager.getStatusCode();
                            break;
                        case -36 :
                            myParams.put(EventKeys.reasonKeyA, EventKeys.reasonValue);

                            CrmManager.getStatusCode();
                            break;
                        case -35 :
                            myParams.put(EventKeys.reasonKeyC, EventKeys.reasonValue);

                            CrmManager.getStatusCode();
                            break;
                        default :
                            break;
                    }
                }
                catch (Exception e3) { }
            }
        }

        result = triggerResult;

        return result;
    }


    /**
     * Hands over a pending report once. It returns a copy of params with the condition message
     * added, and sets flag.enabled and counter.count. With nothing pending it returns an empty
     * object and leaves counter and flag untouched.
     */
    public final JsonObject collect(Counter2 counter, Flag flag)
    {
        JsonObject result = new JsonObject();
        
        if (pendingReport)
        {
            pendingReport = false;

            try
            {
                params.put(EventKeys.messageKey, conditionMessage);
            }
            catch (Exception e3) { }

            // counter.count receives eventState, the kind of event the report describes.
            flag.enabled = true;
            counter.count = eventState;

            try
            {
                // Building the result from the text form of params gives an object separate from
                // params, which is changed again below and by later calls.
                result = new JsonObject(params.toString());
            }
            catch (Exception e3) { }

            conditionMessage = "";

            try
            {
                // Only the message and the event name are reset; the other params keys stay for
                // the next event.
                params.put(EventKeys.eventNameKey, "");
            }
            catch (Exception e3) { }

            // The report counts as a trigger for the cooldown and impression limits at the moment
            // it is collected.
            if (!cooldownRules.isEmpty())
            {
                Long whenTriggered = new Long(now());
                triggerTimes.addElement(whenTriggered);
            }

            if (null != sectionLimiter)
            {
                sectionLimiter.impressions.addElement(new Long(now()));
            }
        }
        
        return result;
    }


    /**
     * Returns the mission id and the trigger times for saving, or null when no time is recorded.
     */
    public final JsonObject snapshot()
    {
        JsonObject result;
        
        if (triggerTimes.size() == 0)
        {
            result = null;
        }
        else
        {
            result = new JsonObject();

            try
            {
                result.put(EventKeys.missionIdKey, params.getString(EventKeys.missionIdKey));
            }
            catch (Exception e) { }

            int numberItems = triggerTimes.size();
            Long[] data = new Long[numberItems];

            // Takes each time from the front into data and then appends it back, which leaves
            // triggerTimes in its original order.
            for (int i = 0; i < numberItems; i++)
            {
                Long item = new Long(Long.parseLong(triggerTimes.firstElement().toString()));
                data[i] = item;                
                triggerTimes.removeElementAt(0);
            }

            for (int i = 0; i < numberItems; i++)
            {
                triggerTimes.addElement(data[i]);
            }

            // data holds the same values that were appended back, oldest first.
            result.put(EventKeys.triggerTimesKey, data);
        }
        
        return result;
    }


    /**
     * Replaces the trigger times with the saved ones when the state belongs to this mission: the
     * state has no mission id, no mission is loaded yet, or the ids match. An accepted state
     * without a times array still clears the history. Returns 0 when the state is accepted and -33
     * for another mission's state.
     */
    public final int restore(JsonObject state) throws Exception
    {
        int result;

        // The tests are evaluated left to right, so params is read for the mission id only when a
        // mission has been loaded.
        if (!state.hasKey(EventKeys.missionIdKey) || (currentMissionId.length() <= 0) || params.getString(EventKeys.missionIdKey).equals(state.getString(EventKeys.missionIdKey)))
        {
            triggerTimes.removeAllElements();

            if ((state.hasKey(EventKeys.triggerTimesKey)) && state.hasLongArray(EventKeys.triggerTimesKey))
            {
                try
                {
                    // A failure while reading the array right after the clear leaves the history
                    // empty.
                    long[] restoredArray = state.getLongArray(EventKeys.triggerTimesKey);

                    for (int i = 0; i < restoredArray.length; i++)
                    {
                        Long item = new Long(restoredArray[i]);
                        triggerTimes.addElement(item);
                    }
                }
                catch (Exception e) { }
            }
            
            result = 0;
        }
        else
        {
            result = -33;
        }

        return result;
    }

}
