import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of GameServerStub (the game-server stand-in): the answers for the social jobs (friends, mail, player search, chat, party, guild).
 * Everything is kept per character id, in memory, and built only from what the clients sent:
 * what one character sends another one sees (mail on its next 3018, chat lines, invites, party and
 * guild on its next 1012 poll).
 */
final class SocialIds {
    private SocialIds() {
    }

    static final int MAX_FRIENDS = 20, MAX_PARTY = 5, MAX_GUILD = 50, MAIL_DAYS = 30;

    static final class Mail {
        int id, fromId;
        String from, title, text, date;
        int money;
        GameServerStub.Item item;
        boolean read;
    }

    /** A chat line waiting for its reader's next poll. channel 0 world, 1 private, 2 team, 3 guild. */
    static final class Line {
        byte channel;
        int senderId;
        String senderName, text;
    }

    /** A team (kind 1) or guild (kind 3) invite waiting for the invitee's poll and answer. */
    static final class Invite {
        byte kind;
        int fromId;
        String fromName;
        Guild guild;
        boolean shown;
    }

    static final class Party {
        int leader;
        final List<Integer> members = new ArrayList<Integer>();
    }

    static final class Guild {
        int id, leader;
        String name;
        final Map<Integer, Byte> ranks = new LinkedHashMap<Integer, Byte>();   // hero id -> 1 leader, 2 officer, 3 member
    }

    static final Map<Integer, List<Integer>> friends = new LinkedHashMap<Integer, List<Integer>>();
    static final Map<Integer, List<Mail>> mailboxes = new LinkedHashMap<Integer, List<Mail>>();
    static final Map<Integer, List<Line>> inboxes = new LinkedHashMap<Integer, List<Line>>();
    static final Map<Integer, Invite> invites = new LinkedHashMap<Integer, Invite>();
    static final Map<Integer, Party> parties = new LinkedHashMap<Integer, Party>();     // hero id -> its party
    static final Map<Integer, Guild> guilds = new LinkedHashMap<Integer, Guild>();      // guild id -> guild
    /** Lines said on the trade channel (3038), per speaker, for the trade answers to pass on. */
    static final Map<Integer, List<String[]>> tradeSaid = new LinkedHashMap<Integer, List<String[]>>();
    /** Calls to a GM (3059): {character, title, text}. */
    static final List<String[]> gmCalls = new ArrayList<String[]>();
    private static int nextMailId = 1, nextGuildId = 1;

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        switch (id) {
            case 3023: return friendList(server, in, out);
            case 3024: return addFriend(server, in, out);
            case 3025: return removeFriend(server, in, out);
            case 3026: return searchPlayers(server, in, out);
            case 3018: return mailList(server, in, out);
            case 3019: return readMail(server, in, out);
            case 3020: return takeAttachment(server, in, out);
            case 3021: return deleteMail(server, in, out);
            case 3022: return sendMail(server, in, out);
            case 3050: return chat(server, in, out);
            case 3038: return tradeChat(server, in, out);
            case 3059: return callGm(server, in, out);
            case 3039: return inviteToParty(server, in, out);
            case 3040: return answerPartyInvite(server, in, out);
            case 3041: return kick(server, in, out);
            case 3042: return partyMembers(server, in, out);
            case 3043: return leaveParty(server, in, out);
            case 2008: return createGuild(server, in, out);
            case 2017: return guildService(server, in, out);
            case 3051: return guildInfo(server, in, out);
            case 3052: return guildMembers(server, in, out);
            case 3054: return inviteOrExpel(server, in, out);
            case 3055: return conferOrDismiss(server, in, out);
            case 3056: return leaveGuild(server, in, out);
            case 3057: return answerGuildInvite(server, in, out);
            default:
                return null;
        }
    }

    private static GameServerStub.Hero me(GameServerStub server, DataInputStream in) throws IOException {
        return server.findHero(in.readUTF(), in.readInt());
    }

    private static <T> List<T> listOf(Map<Integer, List<T>> map, int heroId) {
        List<T> list = map.get(heroId);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(heroId, list);
        }
        return list;
    }

    private static GameServerStub.Hero byNick(GameServerStub server, String nick) {
        for (GameServerStub.Hero h : server.heroes.values()) {
            if (h.nick.equalsIgnoreCase(nick.trim())) {
                return h;
            }
        }
        return null;
    }

    private static Guild guildOf(int heroId) {
        for (Guild g : guilds.values()) {
            if (g.ranks.containsKey(heroId)) {
                return g;
            }
        }
        return null;
    }

    /** byte pages, then one page of players as the list handlers read them (page is 1-based). */
    private static List<GameServerStub.Hero> page(List<GameServerStub.Hero> all, byte page, byte size, DataOutputStream out) throws IOException {
        int per = Math.max(1, size);
        int pages = Math.max(1, (all.size() + per - 1) / per);
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * per);
        out.writeByte(pages);
        return all.subList(from, Math.min(all.size(), from + per));
    }

    /** {int id, UTF name, byte class, byte race, byte level, bool online, UTF area} (InventorySaver, PlayerSearchRecord). */
    private static void writePlayer(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        out.writeInt(h.id);
        out.writeUTF(h.nick);
        out.writeByte(h.cls);
        out.writeByte(h.race);
        out.writeByte(h.level);
        out.writeBoolean(h.online);
        out.writeUTF(h.map.toUpperCase());
    }

    // ------------------------------------------------------------------ friends, player search

    /** 3023 InventorySaver: byte page, byte page size. 1 = the page of friends. */
    private static byte friendList(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        byte page = in.readByte(), size = in.readByte();
        if (h == null) {
            return 2;
        }
        List<GameServerStub.Hero> all = new ArrayList<GameServerStub.Hero>();
        for (int id : listOf(friends, h.id)) {
            if (server.heroes.containsKey(id)) {
                all.add(server.heroes.get(id));
            }
        }
        List<GameServerStub.Hero> shown = page(all, page, size, out);
        out.writeInt(shown.size());
        for (GameServerStub.Hero f : shown) {
            writePlayer(f, out);
        }
        return 1;
    }

    /** 3024 PlayerInfoRecord: int id, UTF name. 1 added, 3 already a friend, 4 no such player, 5 list full. */
    private static byte addFriend(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        String name = in.readUTF();
        if (h == null) {
            return 2;
        }
        GameServerStub.Hero f = server.heroes.get(id);
        if (f == null) {
            f = byNick(server, name);
        }
        if (f == null || f == h) {
            return 4;
        }
        List<Integer> list = listOf(friends, h.id);
        if (list.contains(f.id)) {
            return 3;
        }
        if (list.size() >= MAX_FRIENDS) {
            return 5;
        }
        list.add(f.id);
        return 1;
    }

    /** 3025 GoldRecord: int friend id. */
    private static byte removeFriend(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        Integer id = in.readInt();
        if (h == null || !listOf(friends, h.id).remove(id)) {
            return 2;
        }
        return 1;
    }

    static final String[] SEARCH_AREAS = {"All", "Near"};

    /**
     * 3026 PlayerSearchRecord: byte page, byte page size, UTF name part, UTF area ("" or "All":
     * anywhere, "Near": the searcher's map; the other regions hold nobody here), byte class (0 any).
     * The searcher is not listed.
     */
    private static byte searchPlayers(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        byte page = in.readByte(), size = in.readByte();
        String name = in.readUTF().trim().toLowerCase(), area = in.readUTF();
        byte cls = in.readByte();
        if (h == null) {
            return 2;
        }
        List<GameServerStub.Hero> all = new ArrayList<GameServerStub.Hero>();
        for (GameServerStub.Hero p : server.heroes.values()) {
            boolean inArea = area.length() == 0 || area.equals(SEARCH_AREAS[0]) || area.equals(SEARCH_AREAS[1]) && p.map.equals(h.map);
            if (p != h && p.nick.toLowerCase().contains(name) && inArea && (cls == 0 || p.cls == cls)) {
                all.add(p);
            }
        }
        List<GameServerStub.Hero> shown = page(all, page, size, out);
        out.writeInt(shown.size());
        for (GameServerStub.Hero p : shown) {
            writePlayer(p, out);
        }
        return 1;
    }

    // ------------------------------------------------------------------ mail

    private static Mail mail(GameServerStub.Hero h, int id) {
        for (Mail m : listOf(mailboxes, h.id)) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * 3018 InventorySync: byte page, byte page size. 1 = byte pages, int n x {int id, int time
     * left, UTF title, byte 1 unread / 2 read, UTF date, UTF sender, byte unit (1 days), byte 1
     * (can reply), byte 0, bool attachment (money or item) to take}.
     */
    private static byte mailList(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        byte page = in.readByte(), size = in.readByte();
        if (h == null) {
            return 2;
        }
        List<Mail> all = listOf(mailboxes, h.id);
        int per = Math.max(1, size);
        int pages = Math.max(1, (all.size() + per - 1) / per);
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * per);
        List<Mail> shown = all.subList(from, Math.min(all.size(), from + per));
        out.writeByte(pages);
        out.writeInt(shown.size());
        for (Mail m : shown) {
            out.writeInt(m.id);
            out.writeInt(MAIL_DAYS);
            out.writeUTF(m.title);
            out.writeByte(m.read ? 2 : 1);
            out.writeUTF(m.date);
            out.writeUTF(m.from);
            out.writeByte(1);
            out.writeByte(1);
            out.writeByte(0);
            out.writeBoolean(m.money > 0 || m.item != null);
        }
        return 1;
    }

    /**
     * 3019 ImageSaveHandler: int mail id. 1 = int money, UTF text, bool item, [int slot id, int
     * item id (as the bag's ItemSlot.quantity), int+PNG icon, UTF name, byte quality, byte
     * count]. The mail is read after.
     */
    private static byte readMail(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        Mail m = h == null ? null : mail(h, id);
        if (m == null) {
            return 2;
        }
        m.read = true;
        out.writeInt(m.money);
        out.writeUTF(m.text);
        out.writeBoolean(m.item != null);
        if (m.item != null) {
            out.writeInt(m.item.slotId);
            out.writeInt(m.item.itemId);
            GameServerStub.writeBlob(out, CharacterIds.icon(m.item.itemId));
            out.writeUTF(m.item.name == null ? "" : m.item.name);
            out.writeByte(1);
            out.writeByte(m.item.qty);
        }
        return 1;
    }

    /** 3020 BankSaveData: int mail id. Money and item go to the reader: 1, 3 nothing left, 4 bag full. */
    private static byte takeAttachment(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        Mail m = h == null ? null : mail(h, id);
        if (m == null) {
            return 2;
        }
        if (m.money <= 0 && m.item == null) {
            return 3;
        }
        if (m.item != null && (h.bag.size() >= h.bagSize || !CharacterIds.give(h, m.item.itemId, m.item.qty))) {
            return 4;
        }
        h.money += m.money;
        m.money = 0;
        m.item = null;
        return 1;
    }

    /** 3021 PlayerInfoSaver: int mail id. */
    private static byte deleteMail(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        Mail m = h == null ? null : mail(h, id);
        if (m == null) {
            return 2;
        }
        listOf(mailboxes, h.id).remove(m);
        return 1;
    }

    /**
     * 3022 ItemSaver: int replied mail id (0), UTF recipient, UTF title, UTF text, int money, int
     * bag slot id (0: none), int item id (the bag's ItemSlot.quantity), byte quantity chosen. 1 sent, 3 not enough money, 4 the
     * item cannot be mailed (not in the bag), 5 no such player, 6 no title, 7 to oneself.
     */
    private static byte sendMail(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        in.readInt();
        String to = in.readUTF(), title = in.readUTF(), text = in.readUTF();
        int money = in.readInt(), slotId = in.readInt();
        in.readInt();
        byte chosen = in.readByte();
        if (h == null) {
            return 2;
        }
        GameServerStub.Hero r = byNick(server, to);
        if (r == null) {
            return 5;
        }
        if (r == h) {
            return 7;
        }
        if (title.trim().length() == 0) {
            return 6;
        }
        if (money < 0 || money > h.money) {
            return 3;
        }
        GameServerStub.Item item = null;
        if (slotId != 0) {
            for (GameServerStub.Item i : h.bag) {
                if (i.slotId == slotId) {
                    item = i;
                }
            }
            int n = chosen;
            if (item == null || n <= 0 || n > item.qty) {
                return 4;
            }
            if (n < item.qty) {                    // part of a stack: the rest stays in the bag
                GameServerStub.Item part = new GameServerStub.Item();
                part.itemId = item.itemId;
                part.name = item.name;
                part.qty = n;
                item.qty -= n;
                item = part;
            } else {
                h.bag.remove(item);
            }
        }
        h.money -= money;
        Mail m = new Mail();
        m.id = nextMailId++;
        m.fromId = h.id;
        m.from = h.nick;
        m.title = title;
        m.text = text;
        m.money = money;
        m.item = item;
        m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        listOf(mailboxes, r.id).add(0, m);
        return 1;
    }

    // ------------------------------------------------------------------ chat

    private static void tell(int heroId, byte channel, GameServerStub.Hero from, String text) {
        Line l = new Line();
        l.channel = channel;
        l.senderId = from.id;
        l.senderName = from.nick;
        l.text = text;
        listOf(inboxes, heroId).add(l);
    }

    /**
     * 3050 GameSaveSerializer: UTF guild name, byte channel (0 world, 1 private, 2 team, 3
     * guild), int private target id, UTF text. The line goes to every other online character of
     * the channel (the sender shows its own line itself); 2 = no one to send it to.
     */
    private static byte chat(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        in.readUTF();
        byte channel = in.readByte();
        int target = in.readInt();
        String text = in.readUTF();
        if (h == null || text.trim().length() == 0) {
            return 2;
        }
        List<Integer> to = new ArrayList<Integer>();
        switch (channel) {
            case 0:
                for (GameServerStub.Hero o : server.heroes.values()) {
                    if (o.online) {
                        to.add(o.id);
                    }
                }
                break;
            case 1:
                if (!server.heroes.containsKey(target)) {
                    return 2;
                }
                to.add(target);
                break;
            case 2:
                if (parties.get(h.id) == null) {
                    return 2;
                }
                to.addAll(parties.get(h.id).members);
                break;
            case 3:
                if (guildOf(h.id) == null) {
                    return 2;
                }
                to.addAll(guildOf(h.id).ranks.keySet());
                break;
            default:
                return 2;
        }
        to.remove((Integer) h.id);
        for (int id : to) {
            tell(id, channel, h, text);
        }
        return 1;
    }

    /** 3038 TradeChatPacket: int target (0 during a trade), UTF text: a line on the trade channel. */
    private static byte tradeChat(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        in.readInt();
        String text = in.readUTF();
        if (h == null || text.length() == 0) {
            return 2;
        }
        listOf(tradeSaid, h.id).add(new String[]{h.nick, text});
        return 1;
    }

    /** The trade-channel lines {name, text} the given character said since the last call. */
    static List<String[]> takeTradeLines(int heroId) {
        List<String[]> lines = new ArrayList<String[]>(listOf(tradeSaid, heroId));
        tradeSaid.remove(heroId);
        return lines;
    }

    /** 3059 SaveRecordWriter: UTF title, UTF text. Kept for the GM. */
    private static byte callGm(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        String title = in.readUTF(), text = in.readUTF();
        if (h == null) {
            return 2;
        }
        gmCalls.add(new String[]{h.nick, title, text});
        System.out.println("  GM call from " + h.nick + ": " + title + " / " + text);
        return 1;
    }

    // ------------------------------------------------------------------ party

    /**
     * 3039 GoldRecord: int invitee id. 1 sent, 3 busy (another invite pending), 4 already in a
     * team, 5 team full, 6 not found or offline, 7 only the leader invites.
     */
    private static byte inviteToParty(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        GameServerStub.Hero t = server.heroes.get(in.readInt());
        if (h == null) {
            return 2;
        }
        if (t == null || t == h || !t.online) {
            return 6;
        }
        Party p = parties.get(h.id);
        if (p != null && p.leader != h.id) {
            return 7;
        }
        if (p != null && p.members.size() >= MAX_PARTY) {
            return 5;
        }
        if (parties.get(t.id) != null) {
            return 4;
        }
        if (invites.containsKey(t.id)) {
            return 3;
        }
        Invite inv = new Invite();
        inv.kind = 1;
        inv.fromId = h.id;
        inv.fromName = h.nick;
        invites.put(t.id, inv);
        return 1;
    }

    /** 3040 ProgressCodec: int inviter id, byte 1 agree / 0 refuse / 2 busy. 1, 3 expired, 4 disbanded, 5 full. */
    private static byte answerPartyInvite(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int from = in.readInt();
        byte answer = in.readByte();
        Invite inv = h == null ? null : invites.get(h.id);
        if (h == null) {
            return 2;
        }
        if (inv == null || inv.kind != 1 || inv.fromId != from) {
            return 3;
        }
        invites.remove(h.id);
        if (answer != 1) {
            return 1;
        }
        Party p = parties.get(from);
        if (p == null) {
            if (!server.heroes.containsKey(from)) {
                return 4;
            }
            p = new Party();
            p.leader = from;
            p.members.add(from);
            parties.put(from, p);
        } else if (p.leader != from) {
            return 4;
        }
        if (p.members.size() >= MAX_PARTY) {
            return 5;
        }
        if (parties.get(h.id) != null) {
            return 2;
        }
        p.members.add(h.id);
        parties.put(h.id, p);
        return 1;
    }

    /**
     * 3042 SaveStateSerializer: nothing more. 1 = int n x {int id, UTF name, byte class, byte
     * level, UTF, UTF map, int hp, max hp, mp, max mp, bool leader, int items (0)}.
     */
    private static byte partyMembers(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        Party p = h == null ? null : parties.get(h.id);
        if (p == null) {
            return 2;
        }
        out.writeInt(p.members.size());
        for (int id : p.members) {
            GameServerStub.Hero m = server.heroes.get(id);
            out.writeInt(m.id);
            out.writeUTF(m.nick);
            out.writeByte(m.cls);
            out.writeByte(m.level);
            out.writeUTF("");
            out.writeUTF(m.map.toUpperCase());
            out.writeInt(m.hp);
            out.writeInt(m.maxHp);
            out.writeInt(m.mp);
            out.writeInt(m.maxMp);
            out.writeBoolean(p.leader == m.id);
            out.writeInt(0);
        }
        return 1;
    }

    /** Takes a member out; a team of one is no team. */
    private static void removeFromParty(Party p, int id) {
        p.members.remove((Integer) id);
        parties.remove(id);
        if (p.members.size() <= 1) {
            for (int left : p.members) {
                parties.remove(left);
            }
            p.members.clear();
        } else if (p.leader == id) {
            p.leader = p.members.get(0);
        }
    }

    /** 3041 CoinRecord: int member id. 1, 4 no team; only the leader kicks (2). */
    private static byte kick(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        Party p = h == null ? null : parties.get(h.id);
        if (h == null) {
            return 2;
        }
        if (p == null) {
            return 4;
        }
        if (p.leader != h.id || id == h.id || !p.members.contains(id)) {
            return 2;
        }
        removeFromParty(p, id);
        return 1;
    }

    /** 3043 HeaderOnlyRecord: the leader dissolves the team, a member leaves it. 1, 3 no team. */
    private static byte leaveParty(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        Party p = h == null ? null : parties.get(h.id);
        if (h == null) {
            return 2;
        }
        if (p == null) {
            return 3;
        }
        if (p.leader == h.id) {
            for (int id : p.members) {
                parties.remove(id);
            }
            p.members.clear();
        } else {
            removeFromParty(p, h.id);
        }
        return 1;
    }

    // ------------------------------------------------------------------ guild

    /**
     * 2008 PlayerStatsRecord: UTF guild name. 1 = int guild id (the founder leads it), the fee
     * GuildCreateScreen shows (1 gold, which the SLIME HUNT pays) taken; 3 not enough money, 5 name
     * taken, 6 already in a guild, 7 name not 3-15 characters.
     */
    private static byte createGuild(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        String name = in.readUTF().trim();
        if (h == null) {
            return 2;
        }
        if (guildOf(h.id) != null) {
            return 6;
        }
        if (name.length() < 3 || name.length() > 15) {
            return 7;
        }
        for (Guild g : guilds.values()) {
            if (g.name.equalsIgnoreCase(name)) {
                return 5;
            }
        }
        if (h.money < 10000) {
            return 3;
        }
        h.money -= 10000;
        Guild g = new Guild();
        g.id = nextGuildId++;
        g.name = name;
        g.leader = h.id;
        g.ranks.put(h.id, (byte) 1);
        guilds.put(g.id, g);
        out.writeInt(g.id);
        return 1;
    }

    /** 2017 NicknameSync: short NPC id. 1 = UTF what the NPC says about the character's guild. */
    private static byte guildService(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        in.readShort();
        if (h == null) {
            return 2;
        }
        Guild g = guildOf(h.id);
        if (g == null) {
            out.writeUTF("YOU DO NOT BELONG TO A GUILD. CHOOSE CREATE GUILD TO FOUND ONE, OR ASK A GUILD LEADER OR OFFICER TO INVITE YOU.");
        } else {
            out.writeUTF("YOU ARE A MEMBER OF [" + g.name + "]: " + g.ranks.size() + " MEMBERS. OPEN GUILD IN THE GAME MENU TO SEE THEM.");
        }
        return 1;
    }

    /**
     * 3051 GuildInfoPacket: int guild id. 1 = int id, UTF name, int, UTF description, short
     * members, short most members, UTF leader; 3 = not in that guild.
     */
    private static byte guildInfo(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        Guild g = h == null ? null : guildOf(h.id);
        if (h == null) {
            return 2;
        }
        if (g == null || g.id != id) {
            return 3;
        }
        GameServerStub.Hero leader = server.heroes.get(g.leader);
        int officers = 0;
        for (byte r : g.ranks.values()) {
            if (r == 2) {
                officers++;
            }
        }
        out.writeInt(g.id);
        out.writeUTF(g.name);
        out.writeInt(0);
        out.writeUTF("FOUNDED BY " + (leader == null ? "?" : leader.nick) + ". " + officers + " OFFICER(S).");
        out.writeShort(g.ranks.size());
        out.writeShort(MAX_GUILD);
        out.writeUTF(leader == null ? "" : leader.nick);
        return 1;
    }

    /**
     * 3052 InventoryState: int guild id, byte page, byte page size. 1 = byte pages, int n x {int
     * id, UTF name, byte class, byte race, byte level, UTF area, byte guild rank, bool online};
     * 3 = not in that guild.
     */
    private static byte guildMembers(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        byte page = in.readByte(), size = in.readByte();
        Guild g = h == null ? null : guildOf(h.id);
        if (h == null) {
            return 2;
        }
        if (g == null || g.id != id) {
            return 3;
        }
        List<GameServerStub.Hero> all = new ArrayList<GameServerStub.Hero>();
        for (int m : g.ranks.keySet()) {
            all.add(server.heroes.get(m));
        }
        List<GameServerStub.Hero> shown = page(all, page, size, out);
        out.writeInt(shown.size());
        for (GameServerStub.Hero m : shown) {
            out.writeInt(m.id);
            out.writeUTF(m.nick);
            out.writeByte(m.cls);
            out.writeByte(m.race);
            out.writeByte(m.level);
            out.writeUTF(m.map.toUpperCase());
            out.writeByte(g.ranks.get(m.id));
            out.writeBoolean(m.online);
        }
        return 1;
    }

    /**
     * 3054 ShopSaveData: int player id, byte 1 invite / 0 expel. 1, 3 not in a guild, 4 no right
     * (invite: leader or officer; expel: the leader, or an officer a member), 5 already in a
     * guild, 6 guild full, 7 cannot join now (offline, another invite pending). 2 no such player.
     */
    private static byte inviteOrExpel(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        GameServerStub.Hero t = server.heroes.get(in.readInt());
        byte invite = in.readByte();
        Guild g = h == null ? null : guildOf(h.id);
        if (h == null || t == null || t == h) {
            return 2;
        }
        if (g == null) {
            return 3;
        }
        byte rank = g.ranks.get(h.id);
        if (invite == 1) {
            if (rank > 2) {
                return 4;
            }
            if (guildOf(t.id) != null) {
                return 5;
            }
            if (g.ranks.size() >= MAX_GUILD) {
                return 6;
            }
            if (!t.online || invites.containsKey(t.id)) {
                return 7;
            }
            Invite inv = new Invite();
            inv.kind = 3;
            inv.fromId = h.id;
            inv.fromName = h.nick;
            inv.guild = g;
            invites.put(t.id, inv);
            return 1;
        }
        Byte theirs = g.ranks.get(t.id);
        if (theirs == null) {
            return 2;
        }
        if (!(rank == 1 || rank == 2 && theirs == 3)) {
            return 4;
        }
        g.ranks.remove(t.id);
        return 1;
    }

    /** 3055 SlotSaveHandler: int member id, byte 1 make officer / 0 back to member. 1, 3, 4 not the leader, 5 not a member. */
    private static byte conferOrDismiss(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        int id = in.readInt();
        byte confer = in.readByte();
        Guild g = h == null ? null : guildOf(h.id);
        if (h == null) {
            return 2;
        }
        if (g == null) {
            return 3;
        }
        if (g.leader != h.id) {
            return 4;
        }
        if (!g.ranks.containsKey(id) || id == h.id) {
            return 5;
        }
        g.ranks.put(id, confer == 1 ? (byte) 2 : (byte) 3);
        return 1;
    }

    /** 3056 NameRecord: the leader dissolves the guild, anyone else leaves it. 1, 3 not in a guild. */
    private static byte leaveGuild(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        Guild g = h == null ? null : guildOf(h.id);
        if (h == null) {
            return 2;
        }
        if (g == null) {
            return 3;
        }
        if (g.leader == h.id) {
            guilds.remove(g.id);
        } else {
            g.ranks.remove(h.id);
        }
        return 1;
    }

    /** 3057 ProgressSave: byte 1 agree / 0 refuse / 2 busy. On 1 with an agree: int guild id. */
    private static byte answerGuildInvite(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = me(server, in);
        byte answer = in.readByte();
        Invite inv = h == null ? null : invites.get(h.id);
        if (inv == null || inv.kind != 3) {
            return 2;
        }
        invites.remove(h.id);
        if (answer != 1) {
            return 1;
        }
        if (!guilds.containsKey(inv.guild.id) || guildOf(h.id) != null || inv.guild.ranks.size() >= MAX_GUILD) {
            return 2;
        }
        inv.guild.ranks.put(h.id, (byte) 3);
        out.writeInt(inv.guild.id);
        return 1;
    }

    // ------------------------------------------------------------------ 1012 poll

    /** The poll's guild block: int guild id (0: none), then UTF name, byte rank. */
    static void writePollGuild(GameServerStub server, GameServerStub.Hero h, DataOutputStream out) throws IOException {
        Guild g = guildOf(h.id);
        if (g == null) {
            out.writeInt(0);
            return;
        }
        out.writeInt(g.id);
        out.writeUTF(g.name);
        out.writeByte(g.ranks.get(h.id));
    }

    /**
     * The poll's social blocks: byte invite kind (1 team: int inviter id, UTF inviter; 3 guild:
     * UTF inviter, UTF guild), each invite shown once; int n party members {int id, UTF name,
     * byte level, bool leader}; int n chat lines {byte channel, int sender id, UTF sender, UTF
     * text}, each line delivered once.
     */
    static void writePollSocial(GameServerStub server, GameServerStub.Hero h, DataOutputStream out) throws IOException {
        Invite inv = invites.get(h.id);
        if (inv != null && !inv.shown) {
            inv.shown = true;
            out.writeByte(inv.kind);
            if (inv.kind == 3) {
                out.writeUTF(inv.fromName);
                out.writeUTF(inv.guild.name);
            } else {
                out.writeInt(inv.fromId);
                out.writeUTF(inv.fromName);
            }
        } else {
            out.writeByte(0);
        }
        Party p = parties.get(h.id);
        List<Integer> members = p == null ? new ArrayList<Integer>() : p.members;
        out.writeInt(members.size());
        for (int id : members) {
            GameServerStub.Hero m = server.heroes.get(id);
            out.writeInt(m.id);
            out.writeUTF(m.nick);
            out.writeByte(m.level);
            out.writeBoolean(p.leader == m.id);
        }
        List<Line> lines = listOf(inboxes, h.id);
        out.writeInt(lines.size());
        for (Line l : lines) {
            out.writeByte(l.channel);
            out.writeInt(l.senderId);
            out.writeUTF(l.senderName);
            out.writeUTF(l.text);
        }
        lines.clear();
    }
}
