package unnamed;

/**
 * The game's UI text tables: menu labels, names of races, classes, professions and stats, server
 * reply messages, prompts and item detail lines. Everything is plain upper-case English. The
 * methods return "" for codes they do not know; callers test for a blank string to skip a line.
 * Code ids that are 1-based in the game (race, class, sex, profession) are noted per table.
 */
public final class GameText {

    /**
     * Only static tables and lookups live here, so the class is never instantiated.
     */
    private GameText() {
    }

    // ------------------------------------------------------------------ menus

    /** Title menu. EXIT is last: UpdateNoticeForm uses the last entry as a soft key. */
    public static final String[] mainMenuItems = {
        "LOGIN", "REGISTER", "OPTIONS", "HELP", "ABOUT", "EXIT"
    };

    /**
     * In-game MENU, in GameScreen.selectMenuItem order (0..10). The consign shop (selector
     * code 11, shopMenuItems) is opened by NPCs only, so it has no entry here.
     */
    public static final String[] gameMenuItems = {
        "STATUS", "SKILLS", "PROFESSIONS", "SOCIAL", "TEAM", "GUILD", "MAP", "HOTKEYS",
        "STORE", "RECHARGE", "SETTINGS"
    };

    /** Status tabs: 3008 stats, 3010 equipment, 3001 bag, 3002 quest log. */
    public static final String[] statusMenuItems = {
        "ATTRIBUTES", "EQUIPMENT", "BAG", "QUESTS"
    };

    /** Skill tabs, also the skill type (resistA - 1). Type 2 holds the hotkey-able skills. */
    public static final String[] skillTypeNames = {
        "PASSIVE SKILL", "GENERAL SKILL", "COMBAT SKILL"
    };

    /** Social tabs: 3023 friends, 3018 mail, 3026 player search. */
    public static final String[] socialMenuItems = {
        "FRIENDS", "MAIL", "PLAYERS"
    };

    /** Guild tabs: 3051 guild info, 3052 member list. */
    public static final String[] guildMenuItems = {
        "GUILD INFO", "MEMBERS"
    };

    /** Map tabs: 2009 world map, 2010 region map, 2011 local map. */
    public static final String[] mapMenuItems = {
        "WORLD MAP", "REGION MAP", "LOCAL MAP"
    };

    /** Coin store categories (2020). Death offers tab 2, a paid area entry tab 3. */
    public static final String[] bagCategoryNames = {
        "HOT ITEMS", "SUPPLIES", "REVIVAL", "SPECIAL"
    };

    /** Recharge tabs: coin information, coin exchange (9008). */
    public static final String[] chargeMenuItems = {
        "COIN INFO", "EXCHANGE"
    };

    /** Settings: three tabbed screens, then two entries with no tab icon. */
    public static final String[] settingsMenuItems = {
        "GAME OPTIONS", "SOUND", "CALL GM", "CHANGE CHARACTER", "EXIT GAME"
    };

    /** Consign shop tabs: search results (3045), own listings (3047). */
    public static final String[] shopMenuItems = {
        "BROWSE", "MY SALES"
    };

    // ------------------------------------------------------------------ names

    /** Profession ids 1..9: 1-3 gathering, 4-8 crafting (MAKE), 9 enchanting (ENCHANT). */
    public static final String[] professionNames = {
        "MINING", "HERBALISM", "SKINNING", "BLACKSMITHING", "LEATHERWORKING", "TAILORING",
        "JEWELCRAFTING", "ALCHEMY", "ENCHANTING"
    };

    /** Class ids 1..6. Class 1 uses RP, class 3 TP, the others MP. */
    public static final String[] className = {
        "WARRIOR", "PRIEST", "ROGUE", "MAGE", "SHAMAN", "WARLOCK"
    };

    /** Race ids 1..4. */
    public static final String[] raceNames = {
        "HUMAN", "ORC", "ELF", "UNDEAD"
    };

    /** Sex ids 1..2. */
    public static final String[] sexNames = {
        "MALE", "FEMALE"
    };

    /** Character create/select labels; the nickname row is last. */
    public static final String[] profileLabels = {
        "RACE:", "CLASS:", "SEX:", "NICKNAME:"
    };

    // ------------------------------------------------------------------ private tables

    /** errorMessage texts for codes -4..99, index = code + 4. */
    private static final String[] ERRORS = {
        /* -4 */ "YOU LEFT DURING A BATTLE. YOUR CHARACTER WILL LOG OUT WHEN IT ENDS.",
        /* -3 */ "YOU LEFT DURING A TRADE. THE TRADE HAS BEEN CANCELLED.",
        /* -2 */ "YOUR SESSION HAS ALREADY ENDED. THE GAME WILL NOW CLOSE.",
        /* -1 */ "OPERATION FAILED. PLEASE TRY AGAIN LATER.",
        /*  0 */ "CANNOT CONNECT TO THE ACCOUNT SERVER. PLEASE TRY AGAIN LATER.",
        /*  1 */ "THIS NAME IS ALREADY IN USE. PLEASE CHOOSE ANOTHER ONE.",
        /*  2 */ "THIS EMAIL ADDRESS IS ALREADY REGISTERED.",
        /*  3 */ "THIS NAME IS NOT ALLOWED. PLEASE CHOOSE ANOTHER ONE.",
        /*  4 */ "WRONG LOGIN NAME OR PASSWORD.",
        /*  5 */ "THE SERVER IS BUSY. PLEASE TRY AGAIN LATER.",
        /*  6 */ "THIS AREA IS FULL. PLEASE TRY AGAIN LATER.",
        /*  7 */ "YOU NEED A SPECIAL ITEM TO ENTER THIS AREA. YOU CAN BUY IT IN THE SHOP.",
        /*  8 */ "THIS QUEST IS NOT AVAILABLE TO YOU.",
        /*  9 */ "YOU HAVE NOT COMPLETED THIS QUEST YET.",
        /* 10 */ "YOUR BAG IS FULL.",
        /* 11 */ "YOU CANNOT CARRY ANY MORE OF THIS ITEM.",
        /* 12 */ "YOUR QUEST LOG IS FULL.",
        /* 13 */ "YOU HAVE ALREADY LEARNED THIS.",
        /* 14 */ "YOUR LEVEL IS NOT HIGH ENOUGH.",
        /* 15 */ "YOU DO NOT HAVE ENOUGH MONEY.",
        /* 16 */ "YOU MUST LEARN THE PREVIOUS RANK FIRST.",
        /* 17 */ "YOU CANNOT LEARN ANY MORE PROFESSIONS.",
        /* 18 */ "YOUR PROFESSION SKILL IS NOT HIGH ENOUGH.",
        /* 19 */ "YOU HAVE NOT LEARNED THIS PROFESSION.",
        /* 20 */ "YOU CANNOT LEARN THIS RECIPE YET.",
        /* 21 */ "YOU HAVE LEARNED IT SUCCESSFULLY.",
        /* 22 */ "YOU DO NOT HAVE ENOUGH MATERIALS.",
        /* 23 */ "YOUR SKILL IS TOO LOW TO MAKE THIS ITEM.",
        /* 24 */ "THE ATTACHMENT HAS ALREADY BEEN TAKEN.",
        /* 25 */ "YOUR MAIL HAS BEEN SENT.",
        /* 26 */ "THIS ITEM CANNOT BE MAILED OR CONSIGNED.",
        /* 27 */ "THIS PLAYER CANNOT BE FOUND.",
        /* 28 */ "THE PLAYER HAS BEEN ADDED TO YOUR FRIEND LIST.",
        /* 29 */ "THIS PLAYER IS ALREADY ON YOUR FRIEND LIST.",
        /* 30 */ "YOU CANNOT SEND MAIL TO YOURSELF.",
        /* 31 */ "YOUR FRIEND LIST IS FULL.",
        /* 32 */ "PURCHASE SUCCESSFUL.",
        /* 33 */ "THIS ITEM NO LONGER EXISTS.",
        /* 34 */ "THIS ITEM IS BOUND AND CANNOT BE TRADED, SOLD OR DROPPED.",
        /* 35 */ "QUEST ITEMS CANNOT BE DROPPED.",
        /* 36 */ "THE MERCHANT DOES NOT BUY THIS ITEM.",
        /* 37 */ "YOUR LEVEL IS TOO LOW TO USE THIS ITEM.",
        /* 38 */ "YOUR CLASS CANNOT USE THIS ITEM.",
        /* 39 */ "YOU CANNOT LEARN THIS SKILL.",
        /* 40 */ "YOU NEED A KEY TO OPEN THIS.",
        /* 41 */ "THIS CANNOT BE OPENED NOW.",
        /* 42 */ "THE HOTKEY HAS BEEN SET.",
        /* 43 */ "THE PLAYER IS BUSY. PLEASE TRY AGAIN LATER.",
        /* 44 */ "THE OTHER PLAYER IS OFFLINE.",
        /* 45 */ "THE INVITATION HAS EXPIRED.",
        /* 46 */ "THE TRADE HAS BEEN CONFIRMED AND CANNOT BE CHANGED.",
        /* 47 */ "THE TRADE SLOTS ARE FULL.",
        /* 48 */ "THIS ITEM IS ALREADY IN THE TRADE.",
        /* 49 */ "YOUR BAG IS TOO FULL TO COMPLETE THE TRADE.",
        /* 50 */ "THE TRADE HAS ALREADY ENDED.",
        /* 51 */ "THE OTHER PLAYER'S BAG IS TOO FULL TO COMPLETE THE TRADE.",
        /* 52 */ "THE OTHER PLAYER CANNOT COMPLETE THE TRADE NOW.",
        /* 53 */ "YOU HAVE CANCELLED THE TRADE.",
        /* 54 */ "THE ITEM HAS BEEN ADDED TO THE TRADE.",
        /* 55 */ "THE TEAM HAS BEEN DISBANDED.",
        /* 56 */ "THE TEAM IS FULL.",
        /* 57 */ "THIS PLAYER IS ALREADY IN A TEAM.",
        /* 58 */ "ONLY THE TEAM LEADER CAN DO THIS.",
        /* 59 */ "THIS CANNOT BE DONE DURING A BATTLE.",
        /* 60 */ "YOUR INVITATION HAS BEEN SENT.",
        /* 61 */ "THE TEAM NO LONGER EXISTS.",
        /* 62 */ "YOUR ITEM IS NOW ON SALE.",
        /* 63 */ "THIS ITEM HAS ALREADY BEEN SOLD.",
        /* 64 */ "THIS SALE HAS EXPIRED. THE ITEM WILL BE RETURNED BY MAIL.",
        /* 65 */ "YOUR CLASS CANNOT EQUIP THIS ITEM.",
        /* 66 */ "YOUR RACE CANNOT EQUIP THIS ITEM.",
        /* 67 */ "THIS ITEM IS BROKEN. PLEASE REPAIR IT FIRST.",
        /* 68 */ "SOMEONE HAS ALREADY TAKEN IT.",
        /* 69 */ "THIS ITEM CANNOT BE EQUIPPED IN THAT SLOT.",
        /* 70 */ "YOUR GUILD HAS BEEN CREATED.",
        /* 71 */ "YOUR LEVEL IS TOO LOW TO CREATE A GUILD.",
        /* 72 */ "YOU ARE ALREADY IN A GUILD.",
        /* 73 */ "YOU DO NOT HAVE THE RIGHT TO DO THIS.",
        /* 74 */ "THE GUILD IS FULL.",
        /* 75 */ "THIS PLAYER ALREADY BELONGS TO A GUILD.",
        /* 76 */ "THIS MEMBER IS NO LONGER IN THE GUILD.",
        /* 77 */ "THE GUILD IS BUSY. PLEASE TRY AGAIN LATER.",
        /* 78 */ "THIS PLAYER CANNOT JOIN A GUILD NOW.",
        /* 79 */ "THIS ITEM DOES NOT NEED REPAIR.",
        /* 80 */ "",
        /* 81 */ "PLAYERS CANNOT DUEL IN THIS AREA.",
        /* 82 */ "YOU HAVE WON THE DUEL!",
        /* 83 */ "YOU HAVE LOST THE DUEL.",
        /* 84 */ "THE DUEL HAS ENDED.",
        /* 85 */ "THIS ITEM CANNOT BE ENCHANTED.",
        /* 86 */ "YOUR ENCHANTING SKILL IS NOT HIGH ENOUGH.",
        /* 87 */ "THIS SKILL CANNOT BE USED NOW.",
        /* 88 */ "THIS SKILL IS NOT READY YET.",
        /* 89 */ " IS NOT ENOUGH.", // appended to "YOUR MP" / "YOUR RP" / "YOUR TP"
        /* 90 */ "IT WOULD HAVE NO EFFECT NOW.",
        /* 91 */ "YOU CANNOT USE THIS SKILL HERE.",
        /* 92 */ "THE TARGET IS OUT OF REACH.",
        /* 93 */ "THIS SKILL CAN ONLY BE USED IN BATTLE.",
        /* 94 */ "YOU CANNOT LEARN ANY MORE SKILLS.",
        /* 95 */ "YOU MUST LEARN ", // + professionName + " AT FIRST."
        /* 96 */ "YOU CANNOT LEARN ANY MORE RECIPES.",
        /* 97 */ "YOU CANNOT TELEPORT FROM HERE.",
        /* 98 */ "YOU HAVE NO REVIVAL ITEM. BUY ONE IN THE SHOP OR REBIRTH IN TOWN.",
        /* 99 */ "THE ITEM HAS TAKEN EFFECT."
    };

    /** confirmPrompt texts for codes -1..49, index = code + 1. */
    private static final String[] PROMPTS = {
        /* -1 */ "CANNOT CONNECT TO THE SERVER. THE GAME WILL NOW EXIT.",
        /*  0 */ "NO SERVER IS AVAILABLE AT THE MOMENT. PLEASE TRY AGAIN LATER.",
        /*  1 */ "THIS SERVER IS CLOSED FOR MAINTENANCE. PLEASE CHOOSE ANOTHER SERVER.",
        /*  2 */ "THIS SERVER IS FULL. PLEASE CHOOSE ANOTHER SERVER.",
        /*  3 */ "",
        /*  4 */ "DO YOU REALLY WANT TO DELETE THIS CHARACTER?",
        /*  5 */ "DO YOU REALLY WANT TO EXIT THE GAME?",
        /*  6 */ "THE CONNECTION TO THE SERVER HAS BEEN LOST. THE GAME WILL NOW EXIT.",
        /*  7 */ "DO YOU WANT TO ABANDON THIS QUEST?",
        /*  8 */ "NOTHING LEFT TO TAKE.",
        /*  9 */ "YOUR QUEST LOG HAS BEEN UPDATED.",
        /* 10 */ "YOUR EQUIPMENT HAS BEEN DAMAGED. VISIT A BLACKSMITH TO REPAIR IT.",
        /* 11 */ "",
        /* 12 */ "YOU HAVE BEEN KILLED! RESURRECT TO REVIVE HERE, OR REBIRTH TO RETURN TO TOWN. YOU WILL RETURN TO TOWN IN:",
        /* 13 */ "",
        /* 14 */ "",
        /* 15 */ "DO YOU WANT TO ESCAPE FROM THE BATTLE?",
        /* 16 */ "YOU HAVE NOT LEARNED ANY PROFESSION YET.",
        /* 17 */ "DO YOU WANT TO DELETE THIS MAIL?",
        /* 18 */ "DO YOU WANT TO REMOVE THIS FRIEND?",
        /* 19 */ "DO YOU WANT TO PUT THE SELECTED ITEM OR SKILL ON THIS HOTKEY?",
        /* 20 */ "DO YOU WANT TO CLEAR THIS HOTKEY?",
        /* 21 */ "THE OTHER PLAYER HAS REFUSED YOUR REQUEST.",
        /* 22 */ "THE OTHER PLAYER HAS CONFIRMED THE TRADE. DO YOU ACCEPT IT?",
        /* 23 */ "THE TRADE IS COMPLETE.",
        /* 24 */ "THE TRADE HAS BEEN CANCELLED.",
        /* 25 */ "THE OTHER PLAYER HAS DECLINED THE TRADE.",
        /* 26 */ "WAITING FOR THE OTHER PLAYER TO CONFIRM THE TRADE...",
        /* 27 */ "THE TRADE WINDOW IS FULL.",
        /* 28 */ "YOU ARE NOT IN A TEAM.",
        /* 29 */ "DO YOU WANT TO REMOVE THIS MEMBER?",
        /* 30 */ "DO YOU WANT TO LEAVE THE TEAM?",
        /* 31 */ "DO YOU WANT TO DISSOLVE THE TEAM?",
        /* 32 */ "DO YOU WANT TO REMOVE THIS ITEM FROM SALE?",
        /* 33 */ "DO YOU WANT TO REPLACE THE EQUIPPED ITEM?",
        /* 34 */ "THIS ITEM IS NOT READY YET.",
        /* 35 */ "THIS SKILL IS NOT READY YET.",
        /* 36 */ "YOU ARE NOT IN A GUILD.",
        /* 37 */ "DO YOU WANT TO MAKE THIS MEMBER AN OFFICER?",
        /* 38 */ "DO YOU WANT TO DISMISS THIS OFFICER?",
        /* 39 */ "DO YOU WANT TO DISSOLVE THE GUILD?",
        /* 40 */ "DO YOU WANT TO LEAVE THE GUILD?",
        /* 41 */ "THIS ITEM WILL BE BOUND TO YOU ONCE EQUIPPED. DO YOU WANT TO EQUIP IT?",
        /* 42 */ "THERE IS NOTHING YOU CAN LEARN HERE.",
        /* 43 */ "THIS QUEST IS NOT FINISHED. DO YOU WANT TO ABANDON IT?",
        /* 44 */ "THE OTHER PLAYER HAS CANCELLED.",
        /* 45 */ "THE TRADE HAS TIMED OUT.",
        /* 46 */ "DO YOU WANT TO GO TO: ", // + place name
        /* 47 */ "YOUR SKILL IS NOW ", // + level + "."
        /* 48 */ "PLEASE ENTER A PRICE ABOVE ZERO.",
        /* 49 */ "DO YOU WANT TO RETURN TO THE CHARACTER LIST?"
    };

    /**
     * Battle texts: 0/1 action bar labels of the first (attack) and last (escape) slot, 2-4 turn
     * banners, 5-7 not enough MP / RP / TP for a skill.
     */
    private static final String[] COMBAT = {
        "ATTACK", "ESCAPE", "GET READY", "YOUR TURN", "ENEMY TURN",
        "NOT ENOUGH MP.", "NOT ENOUGH RP.", "NOT ENOUGH TP."
    };

    /** Stat and item attribute names by type code (no colon; callers add it). */
    private static final String[] ATTRIBUTES = {
        /*  0 */ "", "", "", "", "",
        /*  5 */ "ALL STATS", "STRENGTH", "AGILITY", "INTELLECT", "STAMINA", "SPIRIT",
        /* 11 */ "HP", "MP", "RP", "TP",
        /* 15 */ "", "", "", "",
        /* 19 */ "HP REGEN", "MP REGEN", "MELEE DAMAGE", "SPELL DAMAGE", "ARMOR PIERCE",
        /* 24 */ "SPELL PIERCE", "ATTACK", "ARMOR", "DAMAGE",
        /* 28 */ "",
        /* 29 */ "HIT", "CRITICAL", "DODGE", "BLOCK", "SPELL POWER", "HEALING",
        /* 35 */ "SPELL HIT", "SPELL CRIT", "RESISTANCE"
    };

    /** Help paragraphs by screen: 0 register, 1 character select, 2 server list, 4 guild. */
    private static final String[] TUTORIALS = {
        "PLEASE FILL IN THE FORM. THE LOGIN NAME HAS 4 TO 10 CHARACTERS AND THE PASSWORD 4 TO 20;"
            + " BOTH START WITH A LETTER AND MAY USE 'a-z', 'A-Z', '0-9', '.', '-', '_'. YOUR EMAIL"
            + " ADDRESS IS NEEDED TO GET YOUR PASSWORD BACK.",
        "CHOOSE A CHARACTER WITH LEFT AND RIGHT. OPEN THE MENU TO ENTER THE GAME OR TO DELETE"
            + " THE CHARACTER. PICK AN EMPTY SLOT TO CREATE A NEW ONE.",
        "PLEASE SELECT A SERVER. SERVERS THAT ARE CLOSED OR FULL CANNOT BE ENTERED.",
        "",
        "ENTER A NAME FOR YOUR NEW GUILD, 3 TO 15 CHARACTERS LONG. THE FEE BELOW IS TAKEN FROM"
            + " YOUR MONEY. YOU WILL BE THE GUILD LEADER."
    };

    /** Server states 1..5 shown as "name(state)"; 1 and 5 cannot be entered. */
    private static final String[] SERVER_STATES = {
        "", "CLOSED", "GOOD", "BUSY", "CROWDED", "FULL"
    };

    /** Guild ranks 1..3. */
    private static final String[] GUILD_RANKS = {
        "", "LEADER", "OFFICER", "MEMBER"
    };

    /** Equipment slot codes 1..10, full names (item detail line), in the cells BagScreen.fitsSlot gives them. */
    private static final String[] SLOTS = {
        "", "HEAD", "LEGS", "NECK", "MAIN HAND", "OFF HAND", "SHOULDERS", "BACK", "CHEST",
        "FINGER", "TRINKET"
    };

    /** Equipment grid labels, index row * 4 + column (short: drawn inside a bag cell). */
    private static final String[] GRID = {
        "HEAD", "NECK", "SHLDR", "BACK",
        "CHEST", "OFF", "MAIN", "LEGS",
        "RING", "RING", "TRNKT", "TRNKT"
    };

    /** Consumable kinds 1..8 (1-3 potions, 4 recipe, 5 book, 6 scroll, 7 box, 8 special). */
    private static final String[] CONSUMABLES = {
        "", "HEALING POTION", "MANA POTION", "ELIXIR", "RECIPE", "SKILL BOOK",
        "TELEPORT SCROLL", "CONTAINER", "SPECIAL ITEM"
    };

    /** Miscellaneous item modes. */
    private static final String[] MISC_MODES = {
        "MISCELLANEOUS", "TRADE GOODS", "KEY", "GEM", "TOKEN"
    };

    /**
     * Hand codes 1..4. Entry 0 is blank, so the code is the index and 0 gives "".
     */
    private static final String[] WEAPON_HANDS = {
        "", "ONE-HAND", "TWO-HAND", "MAIN HAND", "OFF HAND"
    };

    /**
     * Weapon type codes 1..8. Entry 0 is blank, as in WEAPON_HANDS.
     */
    private static final String[] WEAPON_TYPES = {
        "", "SWORD", "AXE", "MACE", "DAGGER", "STAFF", "POLEARM", "BOW", "WAND"
    };

    /**
     * Armor type codes 1..5, where 5 is a shield. Entry 0 is blank.
     */
    private static final String[] ARMOR_TYPES = {
        "", "CLOTH", "LEATHER", "MAIL", "PLATE", "SHIELD"
    };

    /**
     * Jewelry type codes 1..3. Entry 0 is blank.
     */
    private static final String[] JEWELRY_TYPES = {
        "", "RING", "NECKLACE", "TRINKET"
    };

    /** Item flag lines: 0 when the item cannot be sold or traded, 1 when it cannot be dropped. */
    private static final String[] ITEM_FLAGS = {
        "CANNOT BE SOLD OR TRADED", "CANNOT BE DROPPED"
    };

    /**
     * Indexed by class id - 1 through classStory, in the same order as className.
     */
    private static final String[] CLASS_STORIES = {
        "WARRIORS ARE MASTERS OF ARMS AND ARMOR. THEY STAND IN THE FRONT LINE AND BUILD UP RAGE"
            + " (RP) IN BATTLE TO UNLEASH MIGHTY BLOWS.",
        "PRIESTS SERVE THE LIGHT. THEY HEAL THEIR ALLIES, SHIELD THEM FROM HARM AND SMITE THE"
            + " UNDEAD WITH HOLY MAGIC.",
        "ROGUES STRIKE FROM THE SHADOWS. THEY SPEND THEIR TECHNIQUE POINTS (TP) ON FAST,"
            + " DEADLY ATTACKS AND POISONS.",
        "MAGES BEND THE ELEMENTS TO THEIR WILL. FIRE, FROST AND ARCANE POWER DESTROY ENEMIES"
            + " BEFORE THEY CAN COME CLOSE.",
        "SHAMANS CALL ON THE SPIRITS OF EARTH, WIND AND WATER TO HEAL THEIR FRIENDS AND STRIKE"
            + " DOWN THEIR FOES.",
        "WARLOCKS SEEK FORBIDDEN KNOWLEDGE. THEY CURSE THEIR ENEMIES AND DRAIN THEIR LIFE WITH"
            + " DARK MAGIC."
    };

    /**
     * Indexed by race id - 1 through raceStory, in the same order as raceNames.
     */
    private static final String[] RACE_STORIES = {
        "HUMANS ARE A YOUNG AND BRAVE PEOPLE. THEIR KINGDOM STANDS AT THE HEART OF THE WORLD"
            + " AND THEY CAN FOLLOW MANY PATHS.",
        "ORCS ARE PROUD WARRIORS FROM THE BURNING PLAINS. THEY VALUE STRENGTH, HONOR AND THE"
            + " WISDOM OF THE SPIRITS.",
        "ELVES HAVE LIVED IN THE ANCIENT FORESTS SINCE THE DAWN OF TIME. THEY ARE GRACEFUL AND"
            + " GIFTED IN MAGIC.",
        "THE UNDEAD HAVE RISEN FROM THEIR GRAVES, FREE OF THE WILL THAT ONCE RULED THEM. THEY"
            + " TRUST NO ONE BUT THEMSELVES."
    };

    /**
     * Indexed by profession id - 1 through professionDescription, in the same order as
     * professionNames.
     */
    private static final String[] PROFESSION_DESCRIPTIONS = {
        "MINING LETS YOU DIG ORE AND STONE FROM MINERAL VEINS. BLACKSMITHS AND JEWELCRAFTERS"
            + " NEED WHAT YOU FIND.",
        "HERBALISM LETS YOU GATHER HERBS AND FLOWERS IN THE WILD. ALCHEMISTS BREW THEM INTO"
            + " POTIONS.",
        "SKINNING LETS YOU TAKE LEATHER AND HIDES FROM SLAIN BEASTS. LEATHERWORKERS TURN THEM"
            + " INTO ARMOR.",
        "BLACKSMITHING TURNS METAL BARS INTO WEAPONS AND MAIL OR PLATE ARMOR.",
        "LEATHERWORKING TURNS LEATHER AND HIDES INTO LIGHT ARMOR AND BAGS.",
        "TAILORING TURNS CLOTH INTO ROBES, BAGS AND OTHER CLOTH ARMOR.",
        "JEWELCRAFTING CUTS GEMS AND MAKES RINGS, NECKLACES AND TRINKETS.",
        "ALCHEMY BREWS HERBS INTO HEALING AND MANA POTIONS AND POWERFUL ELIXIRS.",
        "ENCHANTING ADDS MAGIC POWER TO WEAPONS AND ARMOR."
    };

    /**
     * introStory returns this paragraph as one string.
     */
    private static final String INTRO_STORY =
        "LONG AGO THE DRAGONS RULED THE SKIES AND KEPT THE WORLD IN BALANCE. WHEN THE LAST"
            + " DRAGON KING FELL, HIS POWER WAS SCATTERED ACROSS THE LAND AND DARK CREATURES CREPT"
            + " OUT OF THE SHADOWS. NOW THE PEOPLES OF THE WORLD MUST STAND TOGETHER. TRAIN YOUR"
            + " HERO, HELP THE PEOPLE YOU MEET, JOIN A TEAM OR A GUILD AND BRING PEACE BACK TO THE"
            + " WORLD OF DRAGONS.";

    // ------------------------------------------------------------------ methods

    private static String pick(String[] table, int index) {
        // Any code outside a table, or a null entry, gives "" instead of throwing. That is why a
        // 1-based id of 0 (index -1) is harmless.
        if (index < 0 || index >= table.length || table[index] == null) {
            return "";
        }
        return table[index];
    }

    /** Server reply message for code -4..99 (-1 is the generic failure). */
    public static String errorMessage(byte code) {
        // The offset maps -4 to 0, 0 to 4 and 99 to 103. Byte codes below -4 or above 99 give "".
        return pick(ERRORS, code + 4);
    }

    /** Prompt or notice for code -1..49. */
    public static String confirmPrompt(byte code) {
        // The offset maps -1 to 0 and 49 to 50. Blank entries give "", which callers skip.
        return pick(PROMPTS, code + 1);
    }

    /** Battle labels and refusals 0..7. */
    public static String combatActionText(byte code) {
        // Codes index the table directly. 5, 6 and 7 are the MP, RP and TP refusals in that order.
        return pick(COMBAT, code);
    }

    /**
     * Input check message. kind 0: blank field (with the length range when max > 0), kind 1:
     * invalid characters, kind 2: must start with a letter, kind 3: passwords do not match.
     */
    public static String fieldValidationMessage(String label, int min, int max, byte kind) {
        // A null label counts as empty. Trailing colons and spaces go, so "NICKNAME::" becomes
        // "NICKNAME".
        String name = label == null ? "" : label.trim();
        while (name.endsWith(":")) {
            name = name.substring(0, name.length() - 1).trim();
        }
        // Hyphens become spaces and the name is upper-cased, so "e-mail" becomes "E MAIL".
        name = name.replace('-', ' ').toUpperCase();
        StringBuffer sb = new StringBuffer("SORRY, PLEASE INPUT THE CORRECT ");
        sb.append(name).append(": ");
        switch (kind) {
            case 0:
                sb.append("THE ").append(name).append(" IS A REQUIRED FIELD");
                // A max of 0 or less leaves out the length clause. ("LOGIN NAME:", 4, 10, 0) ends
                // "...IS A REQUIRED FIELD AND ITS LENGTH SHOULD BE BETWEEN 4 AND 10."
                if (max > 0) {
                    sb.append(" AND ITS LENGTH SHOULD BE BETWEEN ").append(min).append(" AND ")
                        .append(max);
                }
                sb.append('.');
                break;
            case 1:
                sb.append("THE CHARACTERS MUST BE 'a-z', 'A-Z', '0-9', '.', '-', '_'.");
                break;
            case 2:
                sb.append("FIRST CHARACTER MUST BE 'a-z' OR 'A-Z'.");
                break;
            case 3:
                sb.append("THE TWO PASSWORDS DO NOT MATCH.");
                break;
            default:
                // An unknown kind returns "" instead of the bare "SORRY..." prefix.
                return "";
        }
        return sb.toString();
    }

    /** Stat or item attribute name for a type code. */
    public static String attributeName(byte type) {
        // attributeLabel reads the same table. Codes 0-4, 15-18 and 28 are blank and give "".
        return pick(ATTRIBUTES, type);
    }

    /** Item detail label; same names as attributeName (26 armor, 27 damage). */
    public static String attributeLabel(byte type) {
        return pick(ATTRIBUTES, type);
    }

    /** Help paragraph: 0 register, 1 character select, 2 server list, 4 guild create. */
    public static String tutorialText(byte screen) {
        // Entry 3 is blank, so tutorialText(3) and any code above 4 give "".
        return pick(TUTORIALS, screen);
    }

    /** 0 empty quest log, 1 cost label (coins follow), 2 required skill label (level follows). */
    public static String questStatusText(byte code) {
        // Labels 1 and 2 end in a space so the caller can append the number directly.
        switch (code) {
            case 0:
                return "NO QUESTS";
            case 1:
                return "COST: ";
            case 2:
                return "REQUIRED SKILL: ";
            default:
                return "";
        }
    }

    /** Cost label before a skill's resource cost: 1 RP, 0/2 MP, 3 TP; "" for none. */
    public static String resourceLabel(byte type) {
        switch (type) {
            case 0:
            case 2:
                return "MP COST: ";
            case 1:
                return "RP COST: ";
            case 3:
                return "TP COST: ";
            default:
                return "";
        }
    }

    /** Server state 1..5 shown next to a server name. */
    public static String guildRecruitStatus(byte status) {
        // Index 0 is blank, so state 0 or anything above 5 leaves the suffix empty.
        return pick(SERVER_STATES, status);
    }

    /** Guild rank 1 leader, 2 officer, 3 member. */
    public static String guildRankName(byte rank) {
        // Rank 0 or anything above 3 gives "".
        return pick(GUILD_RANKS, rank);
    }

    /** Profession name for a 1-based profession id. */
    public static String professionName(byte id) {
        // The id is 1-based: id 1 gives MINING, and id 0 gives "".
        return pick(professionNames, id - 1);
    }

    /** Profession description for a 1-based profession id. */
    public static String professionDescription(byte id) {
        return pick(PROFESSION_DESCRIPTIONS, id - 1);
    }

    /**
     * Why a map object cannot be used. type 0: a skill is missing (value = profession id),
     * type 1: the skill is too low (text = required skill level).
     */
    public static String learnRequirementText(byte type, byte value, String text) {
        switch (type) {
            case 0: {
                // An unknown profession id gives a generic sentence instead of "YOU MUST LEARN
                // FIRST."
                String name = professionName(value);
                if (name.length() == 0) {
                    return "YOU HAVE NOT LEARNED THE SKILL NEEDED FOR THIS.";
                }
                // Value 1, for example, gives "YOU MUST LEARN MINING FIRST."
                return new StringBuffer("YOU MUST LEARN ").append(name).append(" FIRST.")
                    .toString();
            }
            case 1: {
                StringBuffer sb = new StringBuffer("YOUR SKILL IS NOT HIGH ENOUGH.");
                // A null or empty text leaves one sentence. Text "50" adds " REQUIRED SKILL: 50."
                if (text != null && text.length() > 0) {
                    sb.append(" REQUIRED SKILL: ").append(text).append('.');
                }
                return sb.toString();
            }
            default:
                return "";
        }
    }

    /** Story shown on the help screen. */
    public static String introStory() {
        return INTRO_STORY;
    }

    /** Asked once at start-up (YES/NO). */
    public static String soundPrompt() {
        return "DO YOU WANT TO TURN ON THE SOUND?";
    }

    /** Character create description of a 1-based class id. */
    public static String classStory(byte classId) {
        // The id is 1-based. Class 0 or anything above 6 gives "".
        return pick(CLASS_STORIES, classId - 1);
    }

    /** Character create description of a 1-based race id. */
    public static String raceStory(byte raceId) {
        // The id is 1-based. Race 0 or anything above 4 gives "".
        return pick(RACE_STORIES, raceId - 1);
    }

    /** Equipment grid label for the cell row * 4 + column. */
    public static String bagSlotName(int index) {
        // Row 1, column 2 is 1 * 4 + 2 = 6, which gives "MAIN". Indexes above 11 give "".
        return pick(GRID, index);
    }

    // Item detail lines. ItemDetailPainter and ItemDetailView draw the same lines through
    // different names, so each pair below returns the same text.

    /** Type line of a miscellaneous item (kind -1). */
    public static String modeText(byte mode) {
        // No blank entry here: mode 0 is MISCELLANEOUS, and modes 0..4 are valid.
        return pick(MISC_MODES, mode);
    }

    /** Type line of a consumable (kind 1). */
    public static String itemCategoryName(byte kind) {
        // Kind 0 is blank. Kinds 1..8 are named.
        return pick(CONSUMABLES, kind);
    }

    /** Same as itemCategoryName. */
    public static String animKindText(byte kind) {
        return pick(CONSUMABLES, kind);
    }

    /** Equipment slot line (1-based slot code). */
    public static String equipSlotName(byte slot) {
        // Slot 0 is blank. Slots 1..10 are named.
        return pick(SLOTS, slot);
    }

    /** Same as equipSlotName. */
    public static String defenseBonusText(byte slot) {
        return pick(SLOTS, slot);
    }

    /** Weapon hand line, drawn before the weapon type. */
    public static String weaponHandText(byte hand) {
        return pick(WEAPON_HANDS, hand);
    }

    /** Same as weaponHandText. */
    public static String attackBonusText(byte hand) {
        return pick(WEAPON_HANDS, hand);
    }

    public static String weaponTypeName(byte type) {
        return pick(WEAPON_TYPES, type);
    }

    /** Same as weaponTypeName. */
    public static String damageTypeText(byte type) {
        return pick(WEAPON_TYPES, type);
    }

    public static String armorTypeName(byte type) {
        return pick(ARMOR_TYPES, type);
    }

    /** Same as armorTypeName. */
    public static String statTypeText(byte type) {
        return pick(ARMOR_TYPES, type);
    }

    public static String jewelryTypeName(byte type) {
        return pick(JEWELRY_TYPES, type);
    }

    /** Same as jewelryTypeName. */
    public static String miscTypeText(byte type) {
        return pick(JEWELRY_TYPES, type);
    }

    /** Type line of a crafting material (kind 3). */
    public static String materialTypeName() {
        // No code is taken. Every material shares this one label.
        return "MATERIAL";
    }

    /** Same as materialTypeName. */
    public static String expKindText() {
        return "MATERIAL";
    }

    /** Type line of a quest item (kind 4). */
    public static String questTriggerLabel() {
        // No code is taken. Every quest item shares this one label.
        return "QUEST ITEM";
    }

    /** Same as questTriggerLabel. */
    public static String goldKindText() {
        return "QUEST ITEM";
    }

    /** Flag line 0 (not sellable or tradable) or 1 (not droppable). */
    public static String itemFlagText(byte flag) {
        // Only flags 0 and 1 exist. Any other value gives "".
        return pick(ITEM_FLAGS, flag);
    }

    /** Same as itemFlagText. */
    public static String stateText(byte flag) {
        return pick(ITEM_FLAGS, flag);
    }
}
