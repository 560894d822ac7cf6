package unnamed;

/**
 * Stat record with no behaviour. Each field's width limits its range, so byte fields hold at most
 * 127 and short fields at most 32767.
 */
public final class PlayerStats {
   public short hitPoints;
   public short maxHitPoints;
   public short magicPoints;
   public short maxMagicPoints;
   public short strength;
   public byte level;
   public byte agility;
   public byte playerId;
   public byte rank;
   public byte vitality;
   public short wisdom;
   public int experience;
   public int nextExperience;
   public int gold;
   public int bankGold;
   public int guildId;
   public int reputation;
   public int honor;
   public int battlePoints;
   public byte faction;
   public byte stamina;
   public int winCount;
   public short lossCount;
   public short speed;
   public short luck;
   public short attackPower;
   public short defensePower;
   public short magicAttack;
   public short magicDefense;
   public short accuracy;
   public short evasion;
   public short critical;
   public short resistFire;
   public short resistIce;
   public short resistLightning;
   public short resistPoison;
   public short equipHead;
   public short equipBody;
   public short equipHands;
   public short equipFeet;
   public short equipWeapon;
   public int totalDamage;
   public short equipShield;
   public short equipAccessory;
   public byte rarity;
   public short itemCount;
   public short itemLimit;
   public byte status;
   public short statusTimer;
   public short restTimer;
   public byte mood;
   public short fatigue;
}
