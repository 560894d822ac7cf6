/*
 * Maps short message ids to handler objects that extend StreamSerializable, all held in one lazily
 * created singleton. getInstance builds the only instance on its first call. The constructor fills
 * a Hashtable keyed by boxed Short values, and getHandler looks an id up and casts the stored
 * object back to StreamSerializable. Ids are grouped by thousands (1xxx, 2xxx, 3xxx, 4xxx, 5xxx,
 * 9xxx), with gaps inside most groups, and an id with no entry yields null from getHandler. Each
 * handler is one object kept for the life of the registry, so any state a handler holds carries
 * over between uses of the same id.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Final, with a private constructor, so getInstance is the only way to reach the table.
 */
public final class PacketRegistry {
    /**
     * Set on the first getInstance call; nothing shown replaces it afterwards.
     */
    private static PacketRegistry instance = null;
    /**
     * Raw Hashtable from Short id to handler object, so getHandler has to cast on the way out.
     * Hashtable methods are synchronized, so concurrent lookups need no extra locking.
     */
    private Hashtable handlers = null;

    /**
     * The table is fully populated before the constructor returns, so the registry that
     * getInstance hands out is already complete.
     */
    private PacketRegistry() {
        if (this.handlers != null) {
            this.handlers.clear();
            this.handlers = null;
        }
        registerHandlers();
    }

    /**
     * Allocates a fresh table, then adds the entries. Each put constructs a new handler, so ids
     * that use the same class (3025 and 3039, 3031 and 3040) still hold separate objects with
     * separate state.
     */
    private void registerHandlers() {
        this.handlers = new Hashtable();
        // Keys are boxed with new Short. Hashtable matches keys by equals and hashCode, so a later
        // lookup with a different Short object of the same value finds this entry.
        this.handlers.put(new Short((short) 1001), new PlayerSaver());
        this.handlers.put(new Short((short) 1002), new ProfileCodec());
        this.handlers.put(new Short((short) 1005), new CharacterStore());
        this.handlers.put(new Short((short) 1006), new SavableState());
        this.handlers.put(new Short((short) 1007), new ImageItemRecord());
        this.handlers.put(new Short((short) 1008), new IntSaver());
        this.handlers.put(new Short((short) 1010), new TextIntStateIo());
        this.handlers.put(new Short((short) 1011), new IconCacheLoader());
        this.handlers.put(new Short((short) 1012), new GameStateSerializer());
        this.handlers.put(new Short((short) 1013), new ItemListSaver());
        this.handlers.put(new Short((short) 2001), new ItemListPacket());
        // 2002 is one of the two ids SkillScreen passes to requestServer. Its outcome comes back
        // to SkillScreen.onEvent under the same number in reply.version.
        this.handlers.put(new Short((short) 2002), new SkillSyncPacket());
        this.handlers.put(new Short((short) 2003), new EntryListSaveRecord());
        this.handlers.put(new Short((short) 2005), new PlayerProfilePacket());
        this.handlers.put(new Short((short) 2006), new ItemBuyRecord());
        this.handlers.put(new Short((short) 2007), new InventorySaveData());
        this.handlers.put(new Short((short) 2008), new PlayerStatsRecord());
        this.handlers.put(new Short((short) 2009), new TradeRecordSerializer());
        this.handlers.put(new Short((short) 2010), new SessionSnapshot());
        this.handlers.put(new Short((short) 2011), new ItemListIo());
        // 2013 is the other id SkillScreen sends, and only when the selected entry's resistB is 2.
        this.handlers.put(new Short((short) 2013), new LearnSkillPacket());
        this.handlers.put(new Short((short) 2014), new PlayerDataCodec());
        this.handlers.put(new Short((short) 2015), new LearnProfessionPacket());
        this.handlers.put(new Short((short) 2016), new TimeSync());
        this.handlers.put(new Short((short) 2017), new NicknameSync());
        this.handlers.put(new Short((short) 2018), new FriendListSaveData());
        this.handlers.put(new Short((short) 2019), new TravelRecord());
        this.handlers.put(new Short((short) 2020), new InventoryPacket());
        this.handlers.put(new Short((short) 2021), new PlayerNameSave());
        // The 3xxx group is the largest. 3003, 3035 and 3061 have no entry, so getHandler returns
        // null for them.
        this.handlers.put(new Short((short) 3001), new BagListRecord());
        this.handlers.put(new Short((short) 3002), new TaskSaver());
        this.handlers.put(new Short((short) 3004), new TradeSaver());
        this.handlers.put(new Short((short) 3005), new ShortSaveHandler());
        this.handlers.put(new Short((short) 3006), new StateFlagRecord());
        this.handlers.put(new Short((short) 3007), new SessionPacket());
        this.handlers.put(new Short((short) 3008), new PlayerStatsSection());
        this.handlers.put(new Short((short) 3009), new CharacterSync());
        this.handlers.put(new Short((short) 3010), new ActorListRecord());
        this.handlers.put(new Short((short) 3011), new EventRecord());
        this.handlers.put(new Short((short) 3012), new ItemListRecord());
        this.handlers.put(new Short((short) 3013), new SessionSync());
        this.handlers.put(new Short((short) 3014), new SaveData());
        this.handlers.put(new Short((short) 3015), new WorldDataRecord());
        this.handlers.put(new Short((short) 3016), new SaveDataHandler());
        this.handlers.put(new Short((short) 3017), new SettingsSave());
        this.handlers.put(new Short((short) 3018), new InventorySync());
        this.handlers.put(new Short((short) 3019), new ImageSaveHandler());
        this.handlers.put(new Short((short) 3020), new BankSaveData());
        this.handlers.put(new Short((short) 3021), new PlayerInfoSaver());
        this.handlers.put(new Short((short) 3022), new ItemSaver());
        this.handlers.put(new Short((short) 3023), new InventorySaver());
        this.handlers.put(new Short((short) 3024), new PlayerInfoRecord());
        // Ids 3025 and 3039 send the same body (the target in nextSlot), so they share a handler.
        this.handlers.put(new Short((short) 3025), new GoldRecord());
        this.handlers.put(new Short((short) 3026), new PlayerSearchRecord());
        this.handlers.put(new Short((short) 3027), new ItemListLoader());
        this.handlers.put(new Short((short) 3028), new PlayerStateRecord());
        this.handlers.put(new Short((short) 3029), new EquipmentSaveSection());
        this.handlers.put(new Short((short) 3030), new BasicSaveSection());
        this.handlers.put(new Short((short) 3031), new ProgressCodec());
        this.handlers.put(new Short((short) 3032), new TradeSaveData());
        this.handlers.put(new Short((short) 3033), new SettingsSaveRecord());
        this.handlers.put(new Short((short) 3034), new ProfileSaver());
        this.handlers.put(new Short((short) 3036), new ItemSaveHandler());
        this.handlers.put(new Short((short) 3037), new SettingsSaveSection());
        this.handlers.put(new Short((short) 3038), new TradeChatPacket());
        this.handlers.put(new Short((short) 3039), new GoldRecord());
        // Ids 3031 and 3040 send the same body (inviter in coins, answer in saveVersion).
        this.handlers.put(new Short((short) 3040), new ProgressCodec());
        this.handlers.put(new Short((short) 3041), new CoinRecord());
        this.handlers.put(new Short((short) 3042), new SaveStateSerializer());
        this.handlers.put(new Short((short) 3043), new HeaderOnlyRecord());
        this.handlers.put(new Short((short) 3044), new ConsignPacket());
        this.handlers.put(new Short((short) 3045), new ObjectListRecord());
        this.handlers.put(new Short((short) 3046), new AssetSaveHandler());
        this.handlers.put(new Short((short) 3047), new OwnListingsPacket());
        this.handlers.put(new Short((short) 3048), new ProfileRecord());
        this.handlers.put(new Short((short) 3049), new EquipChangeRecord());
        this.handlers.put(new Short((short) 3050), new GameSaveSerializer());
        this.handlers.put(new Short((short) 3051), new GuildInfoPacket());
        this.handlers.put(new Short((short) 3052), new InventoryState());
        this.handlers.put(new Short((short) 3053), new ProfilePacket());
        this.handlers.put(new Short((short) 3054), new ShopSaveData());
        this.handlers.put(new Short((short) 3055), new SlotSaveHandler());
        this.handlers.put(new Short((short) 3056), new NameRecord());
        this.handlers.put(new Short((short) 3057), new ProgressSave());
        this.handlers.put(new Short((short) 3058), new HealthRecord());
        this.handlers.put(new Short((short) 3059), new SaveRecordWriter());
        this.handlers.put(new Short((short) 3060), new SlotSaveData());
        this.handlers.put(new Short((short) 3062), new TextStateIo());
        this.handlers.put(new Short((short) 3062), new TextStateIo());
        this.handlers.put(new Short((short) 4001), new MapStateSaver());
        this.handlers.put(new Short((short) 4002), new SaveGameState());
        this.handlers.put(new Short((short) 4003), new TradeRecord());
        this.handlers.put(new Short((short) 4004), new SettingsSaver());
        this.handlers.put(new Short((short) 4005), new SaveGame());
        // WorldSave's write sends the turn state for this id, and its read takes nothing back from
        // the stream.
        this.handlers.put(new Short((short) 4006), new WorldSave());
        this.handlers.put(new Short((short) 4007), new FightSaveSerializer());
        this.handlers.put(new Short((short) 4008), new GameStateSaver());
        // 5006 is absent from the 5xxx group, so that id has no handler.
        this.handlers.put(new Short((short) 5001), new QuestItemRecord());
        this.handlers.put(new Short((short) 5002), new ProfileSaveRecord());
        this.handlers.put(new Short((short) 5003), new StatsSerializer());
        this.handlers.put(new Short((short) 5004), new BattleStatsRecord());
        this.handlers.put(new Short((short) 5005), new ProgressState());
        this.handlers.put(new Short((short) 5007), new ShopSyncStream());
        this.handlers.put(new Short((short) 5008), new InventorySerializer());
        this.handlers.put(new Short((short) 5009), new PairSaveHandler());
        this.handlers.put(new Short((short) 5010), new SaveGameHandler());
        this.handlers.put(new Short((short) 5011), new CountSaveHandler());
        // The 9xxx group runs without gaps from 9000 to 9008.
        this.handlers.put(new Short((short) 9000), new SaveDataRecord());
        this.handlers.put(new Short((short) 9001), new AccountPacket());
        this.handlers.put(new Short((short) 9002), new VersionSaveHandler());
        this.handlers.put(new Short((short) 9003), new InventoryRecord());
        this.handlers.put(new Short((short) 9004), new BloodCoinSaver());
        this.handlers.put(new Short((short) 9005), new ConfigSaver());
        this.handlers.put(new Short((short) 9006), new NameSaveData());
        this.handlers.put(new Short((short) 9007), new VersionRecord());
        this.handlers.put(new Short((short) 9008), new StatsSaveHandler());
    }

    /**
     * Synchronized on the class, so two threads calling at the same time cannot both see null and
     * build two registries. Every later call returns the same object.
     */
    public static synchronized PacketRegistry getInstance() {
        if (instance == null) {
            instance = new PacketRegistry();
        }
        return instance;
    }

    /**
     * Boxes s and looks it up; an unregistered id gives null, which the caller has to handle.
     * Example: getHandler((short) 1003) returns null, because the 1xxx group skips 1003, 1004 and
     * 1009.
     */
    public final StreamSerializable getHandler(short s) {
        return (StreamSerializable) this.handlers.get(new Short(s));
    }
}
