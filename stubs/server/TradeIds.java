import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Part of GameServerStub (the game-server stand-in): the answers for the trade jobs (NPC shop,
 * consignment market, player trade, coin store and exchange).
 *
 * Items are GameServerStub.Item in hero.bag, described by CharacterIds.DEFS and put in a bag with
 * CharacterIds.give; selling to the NPC (5003 from the bag) is answered by CharacterIds. Money is
 * hero.money. Listings and trades are kept here, built from the requests; a trade invite goes to
 * the invitee's next 1012 poll through SocialIds.invites (kind 2), trade chat comes from
 * SocialIds.takeTradeLines. Lemon and Nimbus coins are bought with real money through a billing
 * service: its stand-in never pays, so they stay 0 and nothing here grants them.
 */
final class TradeIds {
    private TradeIds() {
    }

    /**
     * The NPC shop {item id, price}: the shop entry id sent back by 2006 is the item id. It also
     * sells the revival item and the tower pass (WorldIds), since no Lemon coins are ever paid.
     */
    static final int[][] SHOP = {
            {CharacterIds.POTION, 10}, {CharacterIds.SCROLL, 40}, {CharacterIds.ELIXIR, 60},
            {CharacterIds.DAGGER, 80}, {CharacterIds.GIANT_ELIXIR, 500},
            {WorldIds.REVIVAL_ITEM, 50}, {WorldIds.TOWER_PASS, 200}};

    /**
     * The coin store {category, item id, price in Lemon coins}: 1 hot items, 2 supplies, 3
     * revival (opened when a dead hero chooses to revive), 4 special (opened at a paid entry).
     */
    static final int[][] COIN_STORE = {
            {1, CharacterIds.GIANT_ELIXIR, 5}, {1, CharacterIds.ELIXIR, 2},
            {2, CharacterIds.POTION, 1}, {2, CharacterIds.SCROLL, 1},
            {3, WorldIds.REVIVAL_ITEM, 1}, {4, WorldIds.TOWER_PASS, 3}, {4, CharacterIds.BOX, 3}};
    /** WOD coins (copper) per Lemon coin (9008/9007) and Blood coins per Nimbus coin (9004/9005). */
    static final int LEMON_RATE = 100, NIMBUS_RATE = 10;

    /** An item on the consignment market: the item left the seller's bag when it was put up. */
    static final class Listing {
        int id, price, days;
        GameServerStub.Hero seller;
        GameServerStub.Item item;
    }

    /** A trade between inviter (side 0) and invitee (side 1). */
    static final class Trade {
        final GameServerStub.Hero[] hero = new GameServerStub.Hero[2];
        boolean open;                                 // false while the invite waits for an answer
        final int[] money = new int[2];
        final List<List<int[]>> items = new ArrayList<List<int[]>>();   // per side {slot id, quantity}
        final boolean[] confirmed = new boolean[2];
        final byte[] once = new byte[2];              // a state to report once (8 declined)

        int side(GameServerStub.Hero h) {
            return hero[0] == h ? 0 : 1;
        }
    }

    static final List<Listing> listings = new ArrayList<Listing>();
    static final Map<Integer, Trade> trades = new HashMap<Integer, Trade>();      // hero id -> its trade
    /** How a hero's trade ended, told by 3032 until it starts another: 2 refused, 3 busy, 7 complete, 9 cancelled. */
    static final Map<Integer, Byte> ended = new HashMap<Integer, Byte>();
    /** Per hero {Lemon coins, Nimbus coins, Blood coins}: only the billing service adds coins. */
    static final Map<Integer, int[]> wallets = new HashMap<Integer, int[]>();
    private static int nextListing = 1;

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        switch (id) {
            case 2001: case 2006: case 2020: case 2021:
            case 3044: case 3045: case 3046: case 3047: case 3048:
            case 3030: case 3031: case 3032: case 3033: case 3034: case 3036: case 3037:
            case 9004: case 9005: case 9007: case 9008:
                break;
            default:
                return null;
        }
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        switch (id) {
            case 2001: return shop(in, out);
            case 2006: return buy(h, in);
            case 2020: return coinStore(h, in, out);
            case 2021: return coinBuy(h, in, out);
            case 3044: return consign(h, in);
            case 3045: return search(h, in, out);
            case 3046: return buyListing(h, in);
            case 3047: return ownListings(h, in, out);
            case 3048: return withdraw(h, in);
            case 3030: return invite(server, h, in);
            case 3031: return answerInvite(h, in);
            case 3032: return tradeState(h, in, out);
            case 3033: return offerItem(h, in);
            case 3034: return offerMoney(h, in);
            case 3036: return confirm(h, in);
            case 3037: return cancel(h, in);
            case 9004: return bloodCoins(h, out);
            case 9005: return bloodExchange(h, in, out);
            case 9007: return lemonExchange(h, in, out);
            case 9008: return lemonCoins(h, out);
            default: return 2;
        }
    }

    // ------------------------------------------------------------------ NPC shop

    /** 2001: short NPC id, byte page, byte page size. byte pages, int n, n shop items. */
    private static byte shop(DataInputStream in, DataOutputStream out) throws IOException {
        in.readShort();
        int page = Math.max(1, in.readByte()), size = Math.max(1, in.readByte());
        int pages = Math.max(1, (SHOP.length + size - 1) / size);
        if (page > pages) {
            return 2;
        }
        int from = (page - 1) * size, to = Math.min(SHOP.length, from + size);
        out.writeByte(pages);
        out.writeInt(to - from);
        for (int i = from; i < to; i++) {
            writeShopItem(SHOP[i][0], SHOP[i][1], out);
        }
        return 1;
    }

    /** int price of a shop entry, or -1. */
    private static int price(int itemId) {
        for (int[] s : SHOP) {
            if (s[0] == itemId) {
                return s[1];
            }
        }
        return -1;
    }

    /** 2006: int shop entry, byte quantity. 3 bag full, 4 not enough money; nothing read back. */
    private static byte buy(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int itemId = in.readInt(), n = in.readByte();
        int price = price(itemId);
        if (price < 0 || n < 1) {
            return 2;
        }
        if (h.money < price * n) {
            return 4;
        }
        if (!CharacterIds.give(h, itemId, n)) {
            return 3;
        }
        h.money -= price * n;
        return 1;
    }

    // ------------------------------------------------------------------ coin store and exchange

    private static int[] wallet(GameServerStub.Hero h) {
        int[] w = wallets.get(h.id);
        if (w == null) {
            w = new int[3];
            wallets.put(h.id, w);
        }
        return w;
    }

    /** 2020: byte category 1-4. int Lemon coins, int n, n store items (the price is in Lemon coins). */
    private static byte coinStore(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int category = in.readByte();
        out.writeInt(wallet(h)[0]);
        int n = 0;
        for (int[] s : COIN_STORE) {
            n += s[0] == category ? 1 : 0;
        }
        out.writeInt(n);
        for (int[] s : COIN_STORE) {
            if (s[0] == category) {
                writeShopItem(s[1], s[2], out);
            }
        }
        return 1;
    }

    /** 2021: int item id, byte quantity. 3 bag full; 4 UTF why not. */
    private static byte coinBuy(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int itemId = in.readInt(), n = in.readByte();
        int price = -1;
        for (int[] s : COIN_STORE) {
            if (s[1] == itemId) {
                price = s[2];
            }
        }
        if (price < 0 || n < 1) {
            return 2;
        }
        int[] w = wallet(h);
        if (w[0] < price * n) {
            out.writeUTF("You do not have enough Lemon coins. Lemon coins are bought with real money; this test server takes no payment.");
            return 4;
        }
        if (!CharacterIds.give(h, itemId, n)) {
            return 3;
        }
        w[0] -= price * n;
        return 1;
    }

    /** 9008: int Lemon coins, int WOD coins per Lemon coin. */
    private static byte lemonCoins(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        out.writeInt(wallet(h)[0]);
        out.writeInt(LEMON_RATE);
        return 1;
    }

    /** 9007: int Lemon coins to exchange for money. 3 UTF why not. */
    private static byte lemonExchange(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int n = in.readInt();
        int[] w = wallet(h);
        if (n < 1 || n > w[0]) {
            out.writeUTF("Your Lemon coins are not enough.");
            return 3;
        }
        w[0] -= n;
        h.money += n * LEMON_RATE;
        return 1;
    }

    /** 9004: int Blood coins, int Nimbus coins, int Blood coins per Nimbus coin. */
    private static byte bloodCoins(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        int[] w = wallet(h);
        out.writeInt(w[2]);
        out.writeInt(w[1]);
        out.writeInt(NIMBUS_RATE);
        return 1;
    }

    /** 9005: int rate, int Blood coins wanted. 3 UTF why not. */
    private static byte bloodExchange(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        int n = in.readInt();
        int[] w = wallet(h);
        if (n < NIMBUS_RATE || n / NIMBUS_RATE > w[1]) {
            out.writeUTF("Your Nimbus coins are not enough.");
            return 3;
        }
        w[1] -= n / NIMBUS_RATE;
        w[2] += n / NIMBUS_RATE * NIMBUS_RATE;
        return 1;
    }

    // ------------------------------------------------------------------ consignment market

    private static GameServerStub.Item inBag(GameServerStub.Hero h, int slotId) {
        for (GameServerStub.Item it : h.bag) {
            if (it.slotId == slotId) {
                return it;
            }
        }
        return null;
    }

    /** Takes n of a bag entry out of the bag; the part taken, or null when there is not that much. */
    private static GameServerStub.Item takeOut(GameServerStub.Hero h, int slotId, int n) {
        GameServerStub.Item it = inBag(h, slotId);
        if (it == null || n < 1 || n > it.qty) {
            return null;
        }
        if (n == it.qty) {
            h.bag.remove(it);
            return it;
        }
        it.qty -= n;
        GameServerStub.Item part = new GameServerStub.Item();
        part.slotId = it.slotId;
        part.itemId = it.itemId;
        part.name = it.name;
        part.qty = n;
        return part;
    }

    private static CharacterIds.Def def(int itemId) {
        CharacterIds.Def d = CharacterIds.DEFS.get(itemId);
        if (d == null) {
            d = new CharacterIds.Def();
            d.id = itemId;
            d.name = "ITEM " + itemId;
        }
        return d;
    }

    /**
     * 3044: int bag slot, int item id, byte quantity, int price, byte days. The fee, 1% of the
     * price per day (at least 1), is paid now. 3 not enough money for the fee, 4 no such item.
     */
    private static byte consign(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int slotId = in.readInt();
        in.readInt();
        int n = in.readByte(), price = in.readInt(), days = in.readByte();
        if (price <= 0 || days < 1) {
            return 2;
        }
        int fee = Math.max(1, price * days / 100);
        GameServerStub.Item it = inBag(h, slotId);
        if (it == null || n < 1 || n > it.qty) {
            return 4;
        }
        if (h.money < fee) {
            return 3;
        }
        h.money -= fee;
        Listing l = new Listing();
        l.id = nextListing++;
        l.seller = h;
        l.item = takeOut(h, slotId, n);
        l.price = price;
        l.days = days;
        listings.add(l);
        return 1;
    }

    /**
     * 3045: byte page, byte page size, UTF name part, byte min level, byte max level (0: any),
     * byte class (0 all, 1 consumable, 2 equipment, 3 material, 4 quest item, -1 other), byte
     * quality (0 all, 1-5). byte pages, int n, n x {int seller id, UTF seller, listing}.
     */
    private static byte search(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int page = Math.max(1, in.readByte()), size = Math.max(1, in.readByte());
        String name = in.readUTF().trim().toUpperCase();
        int min = in.readByte(), max = in.readByte(), cls = in.readByte(), quality = in.readByte();
        List<Listing> found = new ArrayList<Listing>();
        for (Listing l : listings) {
            CharacterIds.Def d = def(l.item.itemId);
            byte kindOfClass = d.kind == 1 ? 1 : d.kind == 2 ? 2 : d.kind == -1 ? 3 : (byte) -1;
            if ((name.length() == 0 || d.name.toUpperCase().indexOf(name) >= 0)
                    && d.reqLevel >= min && (max <= 0 || d.reqLevel <= max)
                    && (cls == 0 || cls == kindOfClass) && (quality == 0 || quality == d.stage)) {
                found.add(l);
            }
        }
        return writeListings(found, page, size, true, out);
    }

    /** 3047: byte page, byte page size. The hero's own listings, without the seller. */
    private static byte ownListings(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int page = Math.max(1, in.readByte()), size = Math.max(1, in.readByte());
        List<Listing> own = new ArrayList<Listing>();
        for (Listing l : listings) {
            if (l.seller == h) {
                own.add(l);
            }
        }
        return writeListings(own, page, size, false, out);
    }

    /**
     * byte pages, int n, n x {[int seller id, UTF seller,] int listing id, int entry id (the
     * listing), int item id (2014 shows it), int+PNG icon, UTF name, byte quantity, byte quality,
     * byte level, int price, byte time left, byte unit (1 days)}.
     */
    private static byte writeListings(List<Listing> list, int page, int size, boolean seller, DataOutputStream out) throws IOException {
        int pages = Math.max(1, (list.size() + size - 1) / size);
        if (page > pages) {
            return 2;
        }
        int from = (page - 1) * size, to = Math.min(list.size(), from + size);
        out.writeByte(pages);
        out.writeInt(to - from);
        for (int i = from; i < to; i++) {
            Listing l = list.get(i);
            CharacterIds.Def d = def(l.item.itemId);
            if (seller) {
                out.writeInt(l.seller.id);
                out.writeUTF(l.seller.nick);
            }
            out.writeInt(l.id);
            out.writeInt(l.id);
            out.writeInt(l.item.itemId);
            GameServerStub.writeBlob(out, CharacterIds.icon(l.item.itemId));
            out.writeUTF(d.name);
            out.writeByte(l.item.qty);
            out.writeByte(d.stage);
            out.writeByte(d.reqLevel);
            out.writeInt(l.price);
            out.writeByte(l.days);
            out.writeByte(1);
        }
        return 1;
    }

    private static Listing listing(int id) {
        for (Listing l : listings) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /** 3046: int listing id. The money goes to the seller. 3 bag full, 4 not enough money, 5 sold. */
    private static byte buyListing(GameServerStub.Hero h, DataInputStream in) throws IOException {
        Listing l = listing(in.readInt());
        if (l == null) {
            return 5;
        }
        if (l.seller == h) {
            return 2;
        }
        if (h.money < l.price) {
            return 4;
        }
        if (!CharacterIds.give(h, l.item.itemId, l.item.qty)) {
            return 3;
        }
        listings.remove(l);
        h.money -= l.price;
        l.seller.money += l.price;
        return 1;
    }

    /** 3048: int listing id. The item goes back to the seller's bag. 3 bag full, 4 sold. */
    private static byte withdraw(GameServerStub.Hero h, DataInputStream in) throws IOException {
        Listing l = listing(in.readInt());
        if (l == null || l.seller != h) {
            return 4;
        }
        if (!CharacterIds.give(h, l.item.itemId, l.item.qty)) {
            return 3;
        }
        listings.remove(l);
        return 1;
    }

    // ------------------------------------------------------------------ trade between players

    /**
     * 3030: int partner id, byte 1 invite / 0 take the invite back. The invite reaches the
     * partner's next 1012 poll. 3 busy (in a trade or another invite pending).
     */
    private static byte invite(GameServerStub server, GameServerStub.Hero h, DataInputStream in) throws IOException {
        GameServerStub.Hero p = server.heroes.get(in.readInt());
        byte ask = in.readByte();
        Trade t = trades.get(h.id);
        if (ask == 0) {
            if (t != null && !t.open) {
                trades.remove(t.hero[0].id);
                trades.remove(t.hero[1].id);
                SocialIds.invites.remove(t.hero[1].id);
            }
            return 1;
        }
        if (p == null || p == h || !p.online) {
            return 2;
        }
        if (t != null || trades.containsKey(p.id) || SocialIds.invites.containsKey(p.id)) {
            return 3;
        }
        t = new Trade();
        t.hero[0] = h;
        t.hero[1] = p;
        t.items.add(new ArrayList<int[]>());
        t.items.add(new ArrayList<int[]>());
        trades.put(h.id, t);
        trades.put(p.id, t);
        ended.remove(h.id);
        SocialIds.Invite inv = new SocialIds.Invite();
        inv.kind = 2;
        inv.fromId = h.id;
        inv.fromName = h.nick;
        SocialIds.invites.put(p.id, inv);
        return 1;
    }

    /** 3031: int inviter id, byte 1 agree / 0 refuse / 2 busy. 3 the invite is gone. */
    private static byte answerInvite(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int from = in.readInt();
        byte answer = in.readByte();
        Trade t = trades.get(h.id);
        if (t == null || t.open || t.hero[1] != h || t.hero[0].id != from) {
            return 3;
        }
        SocialIds.invites.remove(h.id);
        if (answer == 1) {
            t.open = true;
            ended.remove(h.id);
            return 1;
        }
        trades.remove(t.hero[0].id);
        trades.remove(h.id);
        ended.put(t.hero[0].id, answer == 2 ? (byte) 3 : (byte) 2);
        return 1;
    }

    /**
     * 3032 (polled while trading): int partner id, byte state, bool, bool. byte 0 (no invite),
     * byte state (0 waiting for the answer, 4 trading, 6 a side confirmed, 8 declined, 2 refused,
     * 3 busy, 7 complete, 9 cancelled, 5 no trade), bool open; if open: UTF partner, int partner's
     * money, int n partner's items {int slot, int item id, int+PNG icon, UTF name, byte quality,
     * byte quantity}, int n trade chat lines {UTF name, UTF text}.
     */
    private static byte tradeState(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        in.readByte();
        in.readBoolean();
        in.readBoolean();
        out.writeByte(0);
        Trade t = trades.get(h.id);
        if (t == null || !t.open) {
            Byte end = ended.get(h.id);
            out.writeByte(t != null ? 0 : end != null ? end : 5);
            out.writeBoolean(false);
            return 1;
        }
        int s = t.side(h), o = 1 - s;
        byte state = t.once[s] != 0 ? t.once[s] : t.confirmed[0] || t.confirmed[1] ? (byte) 6 : (byte) 4;
        t.once[s] = 0;
        out.writeByte(state);
        out.writeBoolean(true);
        GameServerStub.Hero p = t.hero[o];
        out.writeUTF(p.nick);
        out.writeInt(t.money[o]);
        out.writeInt(t.items.get(o).size());
        for (int[] offer : t.items.get(o)) {
            GameServerStub.Item it = inBag(p, offer[0]);
            int itemId = it == null ? 0 : it.itemId;
            out.writeInt(offer[0]);
            out.writeInt(itemId);
            GameServerStub.writeBlob(out, CharacterIds.icon(itemId));
            out.writeUTF(def(itemId).name);
            out.writeByte(def(itemId).stage);
            out.writeByte(offer[1]);
        }
        List<String[]> lines = SocialIds.takeTradeLines(p.id);
        out.writeInt(lines.size());
        for (String[] line : lines) {
            out.writeUTF(line[0]);
            out.writeUTF(line[1]);
        }
        return 1;
    }

    /** The open trade of h, or null. */
    private static Trade open(GameServerStub.Hero h) {
        Trade t = trades.get(h.id);
        return t != null && t.open ? t : null;
    }

    /**
     * 3033: int partner id, bool, int bag slot, byte quantity, byte 1 put / 0 take back. 3 no
     * trade, 4 a side has confirmed, 5 five items already, 6 already in the trade, 2 no such item.
     */
    private static byte offerItem(GameServerStub.Hero h, DataInputStream in) throws IOException {
        in.readInt();
        in.readBoolean();
        int slotId = in.readInt(), n = in.readByte();
        byte put = in.readByte();
        Trade t = open(h);
        if (t == null) {
            return 3;
        }
        if (t.confirmed[0] || t.confirmed[1]) {
            return 4;
        }
        List<int[]> mine = t.items.get(t.side(h));
        for (Iterator<int[]> i = mine.iterator(); i.hasNext(); ) {
            if (i.next()[0] == slotId) {
                if (put == 1) {
                    return 6;
                }
                i.remove();
                return 1;
            }
        }
        if (put != 1) {
            return 1;
        }
        GameServerStub.Item it = inBag(h, slotId);
        if (it == null || n < 1 || n > it.qty) {
            return 2;
        }
        if (mine.size() >= 5) {
            return 5;
        }
        mine.add(new int[]{slotId, n});
        return 1;
    }

    /** 3034: int partner id, bool, int money offered. 3 no trade, 4 a side has confirmed, 5 not enough money. */
    private static byte offerMoney(GameServerStub.Hero h, DataInputStream in) throws IOException {
        in.readInt();
        in.readBoolean();
        int money = in.readInt();
        Trade t = open(h);
        if (t == null) {
            return 3;
        }
        if (t.confirmed[0] || t.confirmed[1]) {
            return 4;
        }
        if (money < 0 || money > h.money) {
            return 5;
        }
        t.money[t.side(h)] = money;
        return 1;
    }

    /**
     * 3036: int partner id, byte state, UTF partner, bool, byte 1 confirm / 0 take back or
     * decline / 2 accept the partner's confirmation. On accept the items and money change hands.
     * 4 no trade, 3 own bag full, 5 partner's bag full, 7 an offer is no longer there.
     */
    private static byte confirm(GameServerStub.Hero h, DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        in.readUTF();
        in.readBoolean();
        byte answer = in.readByte();
        Trade t = open(h);
        if (t == null) {
            return 4;
        }
        int s = t.side(h), o = 1 - s;
        switch (answer) {
            case 1:
                t.confirmed[s] = true;
                return 1;
            case 0:
                if (t.confirmed[s]) {
                    t.confirmed[s] = false;
                } else if (t.confirmed[o]) {
                    t.confirmed[o] = false;
                    t.once[o] = 8;
                }
                return 1;
            case 2:
                if (!t.confirmed[o]) {
                    return 2;
                }
                return complete(t, s);
            default:
                return 2;
        }
    }

    /** Moves the offers; s is the side that accepted. */
    private static byte complete(Trade t, int s) {
        for (int side = 0; side < 2; side++) {
            GameServerStub.Hero g = t.hero[side];
            if (g.money < t.money[side]) {
                return 7;
            }
            for (int[] offer : t.items.get(side)) {
                GameServerStub.Item it = inBag(g, offer[0]);
                if (it == null || it.qty < offer[1]) {
                    return 7;
                }
            }
            GameServerStub.Hero r = t.hero[1 - side];
            if (r.bag.size() + t.items.get(side).size() > r.bagSize) {
                return side == s ? (byte) 5 : (byte) 3;
            }
        }
        List<GameServerStub.Item> moving0 = new ArrayList<GameServerStub.Item>(), moving1 = new ArrayList<GameServerStub.Item>();
        for (int[] offer : t.items.get(0)) {
            moving0.add(takeOut(t.hero[0], offer[0], offer[1]));
        }
        for (int[] offer : t.items.get(1)) {
            moving1.add(takeOut(t.hero[1], offer[0], offer[1]));
        }
        for (GameServerStub.Item it : moving0) {
            CharacterIds.give(t.hero[1], it.itemId, it.qty);
        }
        for (GameServerStub.Item it : moving1) {
            CharacterIds.give(t.hero[0], it.itemId, it.qty);
        }
        t.hero[0].money += t.money[1] - t.money[0];
        t.hero[1].money += t.money[0] - t.money[1];
        trades.remove(t.hero[0].id);
        trades.remove(t.hero[1].id);
        ended.put(t.hero[1 - s].id, (byte) 7);
        return 1;
    }

    /** 3037: int partner id, bool. The partner's next 3032 tells it (9). 4 no trade. */
    private static byte cancel(GameServerStub.Hero h, DataInputStream in) throws IOException {
        in.readInt();
        in.readBoolean();
        Trade t = open(h);
        if (t == null) {
            return 4;
        }
        trades.remove(t.hero[0].id);
        trades.remove(t.hero[1].id);
        ended.put(t.hero[1 - t.side(h)].id, (byte) 9);
        return 1;
    }

    /**
     * One item as ItemListPacket (2001) reads it: int entry id, int+PNG icon, UTF name, tag,
     * subtitle, byte kind, bind, tier, level, stack (the most one can buy), quality, int price,
     * 9 bools, byte count, then the kind's block.
     */
    private static void writeShopItem(int itemId, int price, DataOutputStream out) throws IOException {
        CharacterIds.Def d = def(itemId);
        out.writeInt(itemId);
        GameServerStub.writeBlob(out, CharacterIds.icon(itemId));
        out.writeUTF(d.name);
        out.writeUTF(d.tag);
        out.writeUTF(d.subtitle);
        out.writeByte(d.kind);
        out.writeByte(0);
        out.writeByte(d.tier);
        out.writeByte(d.reqLevel);
        out.writeByte(d.stack);
        out.writeByte(d.stage);
        out.writeInt(price);
        for (int i = 0; i < 9; i++) {
            out.writeBoolean(i != 8);
        }
        out.writeByte(1);
        switch (d.kind) {
            case -1:
                out.writeByte(d.mode);
                out.writeShort(0);
                break;
            case 1:
                out.writeByte(d.use);
                out.writeByte(d.reqLevel);
                out.writeShort(0);
                out.writeByte(0);
                out.writeShort(d.amount);
                out.writeByte(0);
                out.writeBoolean(false);
                out.writeByte(d.where);
                out.writeByte(-1);
                out.writeByte(-1);
                out.writeByte(0);
                out.writeByte(0);
                break;
            case 2:
                out.writeByte(d.type);
                out.writeByte(d.subType);
                out.writeByte(d.hands);
                out.writeByte(d.slotCode);
                out.writeShort(d.durability);
                out.writeShort(d.durability);
                out.writeShort(d.minDamage);
                out.writeShort(d.maxDamage);
                out.writeInt(d.armour);
                out.writeByte(0);
                for (int i = 0; i < 7; i++) {
                    out.writeShort(0);
                }
                out.writeInt(d.bonusTypes.length);
                for (int i = 0; i < d.bonusTypes.length; i++) {
                    out.writeByte(d.bonusTypes[i]);
                    out.writeShort(d.bonusAmounts[i]);
                }
                break;
            default:
                break;
        }
    }
}
