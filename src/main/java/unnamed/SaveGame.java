/*
 * Saves a short player record, and on loading rebuilds the whole game world from one binary
 * stream. write sends name, score, turn, active flag and selection. read runs only when the
 * parent's pendingAction is 1 and must consume fields in exactly the writer's order and widths,
 * since nothing marks field boundaries. Images and raw data arrive as an int length followed by
 * that many bytes. The load fills the hero stats, then hazards and monsters into
 * GameState.gameLoop. It then builds a BattleState that is handed to the session before the
 * session's unit and item lists are filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SaveGame extends StreamSerializable {
   /**
    * Field order is name (empty if null), score, inventory turn, active flag and selection byte.
    */
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.inventory.turn);
      stream.writeBoolean(GameState.inventory.active);
      stream.writeByte(GameState.selection);
   }

   public final void read(DataInputStream stream, Long timestamp) throws IOException {
      if(this.parent.pendingAction == 1) {
         int length;
         // A blob length of 0 or less means absent, so no bytes are read and the target keeps its
         // previous value.
         if((length = stream.readInt()) > 0) {
            byte[] bytes = this.readBytes(stream, length);
            ResourceLoader.unusedImageM = null;
            ResourceLoader.unusedImageM = Image.createImage(bytes, 0, bytes.length);
            // The selection byte exists in the stream only when this first image is present.
            GameState.selection = stream.readByte();
         }

         // The next two blobs fill the game loop's existing animation holder rather than a new
         // one.
         ResourceHolder resources = GameState.gameLoop.animation;
         if((length = stream.readInt()) > 0) {
            resources.altData = this.readBytes(stream, length);
         }

         timestamp = new Long(System.currentTimeMillis());
         if((length = stream.readInt()) > 0) {
            byte[] bytes = this.readBytes(stream, length);
            resources.altImage = Image.createImage(bytes, 0, bytes.length);
         }

         timestamp = new Long(System.currentTimeMillis());
         PlayerStats stats = GameState.gameLoop.hero;
         // The same stat block as the hero's in 4001 (MapStateSaver), read under the same names.
         stats.faction = stream.readByte();
         stats.strength = stream.readShort();
         stats.agility = stream.readShort();
         stats.wisdom = stream.readShort();
         stats.vitality = stream.readShort();
         stats.luck = stream.readShort();
         stats.maxHitPoints = stream.readInt();
         stats.maxMagicPoints = stream.readShort();
         stats.attackMin = stream.readShort();
         stats.attackMax = stream.readShort();
         stats.speed = stream.readShort();
         stats.armor = stream.readShort();
         stats.magicAttack = stream.readShort();
         stats.magicDefense = stream.readShort();
         stats.accuracy = stream.readShort();
         stats.evasion = stream.readShort();
         stats.critical = stream.readShort();
         stats.resistance = stream.readShort();
         stats.magicAccuracy = stream.readShort();
         stats.magicEvasion = stream.readShort();
         stats.tempo = stream.readShort();
         // This short is read and discarded so the following fields stay aligned.
         stream.readShort();
         stats.spirit = stream.readShort();
         stats.baseHealth = stream.readShort();
         stats.meleeRange = stream.readShort();
         // totalDamage is an int among shorts, so widths matter as much as order here.
         stats.totalDamage = stream.readInt();
         stats.rangedRange = stream.readShort();
         stats.rangeBase = stream.readShort();
         stats.elementA = stream.readByte();
         stats.attackElemA = stream.readShort();
         stats.defenseElemA = stream.readShort();
         stats.elementB = stream.readByte();
         stats.attackElemB = stream.readShort();
         stats.defenseElemB = stream.readShort();
         timestamp = new Long(System.currentTimeMillis());
         // Each hazard is an int level followed by three bytes (rank, slotB, slotC).
         int count = stream.readInt();

         for(int i = 0; i < count; ++i) {
            UnitInfo2 unit = new UnitInfo2();
            unit.level = stream.readInt();
            unit.rank = stream.readByte();
            unit.slotB = stream.readByte();
            unit.slotC = stream.readByte();
            GameState.gameLoop.addHazard(unit);
         }

         timestamp = new Long(System.currentTimeMillis());
         count = stream.readInt();

         for(int i = 0; i < count; ++i) {
            ItemSlot slot;
            (slot = new ItemSlot()).slotId = stream.readInt();
            slot.quantity = stream.readInt();
            if((length = stream.readInt()) > 0) {
               byte[] bytes = this.readBytes(stream, length);
               slot.icon = Image.createImage(bytes, 0, bytes.length);
            }

            timestamp = new Long(System.currentTimeMillis());
            slot.title = stream.readUTF();
            slot.quality = stream.readByte();
            slot.stage = stream.readByte();
            // The byte is sign-extended, so damage stays within −128..127.
            slot.damage = (short)stream.readByte();
            SceneObject anim;
            (anim = new SceneObject()).state = stream.readByte();
            anim.level = stream.readByte();
            anim.posX = stream.readShort();
            anim.slot = stream.readByte();
            anim.flagD = stream.readByte();
            anim.flagE = stream.readByte();
            anim.posY = stream.readShort();
            anim.flagF = stream.readByte();
            anim.flagG = stream.readByte();
            anim.amount = stream.readInt();
            slot.anim = anim;
            GameState.gameLoop.addMonster(slot);
         }

         timestamp = new Long(System.currentTimeMillis());
         // The battle gets its own ResourceHolder, filled from the next two blobs like the world
         // one above.
         BattleState battle = new BattleState();
         ResourceHolder battleResources = new ResourceHolder();
         if((length = stream.readInt()) > 0) {
            battleResources.altData = this.readBytes(stream, length);
         }

         timestamp = new Long(System.currentTimeMillis());
         if((length = stream.readInt()) > 0) {
            byte[] bytes = this.readBytes(stream, length);
            battleResources.altImage = Image.createImage(bytes, 0, bytes.length);
         }

         timestamp = new Long(System.currentTimeMillis());
         int scriptCount;
         if((scriptCount = stream.readInt()) > 0) {
            for(int i = 0; i < scriptCount; ++i) {
               Game script;
               (script = new Game()).kind = stream.readByte();
               script.text = stream.readUTF();
               battle.addScript(script);
            }
         }

         battle.playerName = stream.readUTF();
         battle.phase = stream.readByte();
         battle.difficulty = stream.readByte();
         battle.lastPhase = stream.readByte();
         PlayerStats hero;
         (hero = new PlayerStats()).hitPoints = stream.readInt();
         hero.magicPoints = stream.readInt();
         hero.maxHitPoints = stream.readInt();
         hero.maxMagicPoints = stream.readInt();
         hero.prevTurn = stream.readByte();
         // The turn counter starts from the hero's prevTurn byte.
         battle.turnCounter = hero.prevTurn;
         hero.phase = stream.readByte();
         hero.experience = stream.readInt();
         // The short is narrowed to a byte, keeping only the low 8 bits: 300 (0x12C) becomes 44.
         hero.level = (byte) stream.readShort();
         hero.rank = (byte) stream.readShort();
         hero.attackPower = stream.readShort();
         hero.defensePower = stream.readShort();
         hero.accuracy = stream.readShort();
         hero.evasion = stream.readShort();
         hero.battlePoints = stream.readInt();
         timestamp = new Long(System.currentTimeMillis());
         // The battle's resources and hero are set before spawnPendingEntity, so it receives a fully
         // built battle.
         battle.setAnimation(battleResources);
         battle.hero = hero;
         this.parent.session.spawnPendingEntity(this.parent, battle);
         timestamp = new Long(System.currentTimeMillis());
         count = stream.readInt();

         // Each session unit has an id, optional raw data and portrait, and a name, then a detail
         // block present only when the boolean is true.
         for(int i = 0; i < count; ++i) {
            UnitInfo2 unit;
            (unit = new UnitInfo2()).level = stream.readInt();
            timestamp = new Long(System.currentTimeMillis());
            if((length = stream.readInt()) > 0) {
               unit.rawData = this.readBytes(stream, length);
            }

            if((length = stream.readInt()) > 0) {
               byte[] bytes = this.readBytes(stream, length);
               unit.portrait = Image.createImage(bytes, 0, bytes.length);
            }

            timestamp = new Long(System.currentTimeMillis());
            unit.name = stream.readUTF();
            boolean hasDetails = false;
            if(hasDetails = stream.readBoolean()) {
               if((length = stream.readInt()) > 0) {
                  byte[] bytes = this.readBytes(stream, length);
                  unit.icon = Image.createImage(bytes, 0, bytes.length);
               }

               // A byte read and discarded to keep the detail block aligned.
               stream.readByte();
               unit.kind = stream.readByte();
               unit.flags = stream.readByte();
               unit.power = stream.readShort();
               unit.elementA = stream.readByte();
               unit.elementB = stream.readByte();
               unit.elementC = stream.readByte();
               unit.agility = stream.readByte();
               unit.wisdom = stream.readByte();
               unit.title = stream.readUTF();
               unit.vitality = stream.readByte();
               unit.hitPoints = stream.readShort();
               unit.magicPoints = stream.readShort();
               // Two more bytes discarded before slotA.
               stream.readByte();
               stream.readByte();
               unit.slotA = stream.readByte();
               // Effects carry only an item id; no further data follows each one.
               int effectCount = stream.readInt();

               for(int j = 0; j < effectCount; ++j) {
                  ItemInfo2 effect;
                  (effect = new ItemInfo2()).itemId = stream.readInt();
                  unit.addEffect(effect);
               }
            }

            this.parent.session.addAnimation(unit);
         }

         timestamp = new Long(System.currentTimeMillis());
         count = stream.readInt();

         // Each item has an id, an optional icon, fixed numeric fields and a trailing UTF name,
         // and is added to the session as a hit box.
         for(int i = 0; i < count; ++i) {
            ItemInfo2 item;
            (item = new ItemInfo2()).itemId = stream.readInt();
            if((length = stream.readInt()) > 0) {
               byte[] bytes = this.readBytes(stream, length);
               item.icon = Image.createImage(bytes, 0, bytes.length);
            }

            timestamp = new Long(System.currentTimeMillis());
            item.category = stream.readByte();
            item.power = stream.readShort();
            item.rarity = stream.readByte();
            item.level = stream.readByte();
            item.price = stream.readInt();
            item.durability = stream.readByte();
            item.element = stream.readByte();
            item.weight = stream.readShort();
            item.flags = stream.readByte();
            item.name = stream.readUTF();
            this.parent.session.addHitBox(item);
         }

         timestamp = new Long(System.currentTimeMillis());
      }

   }
}
