/*
 * Loads the game's media at startup and holds it in static fields that other classes read
 * directly. loadResources runs the whole sequence: it sets up sound, then the title and sprite
 * images, the map buffer, a translucent overlay and saved settings, then the fonts, UI icons,
 * in-game icons and NPC icons. An IOException stops the sequence at that point, printing a trace
 * and leaving later fields null. The map buffer is sized from Point's default cell dimensions to
 * cover a 240 by 320 area with spare cells. Small helpers return cached or indexed images, so the
 * icon arrays must be filled before those helpers are called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
    /**
     * Four packed RGB ints; nothing in this class reads them.
     */
    public static final int[] colors = new int[]
    {
        3089436, 6181442, 5851704, 3089436
    };
    /**
     * Four rows of five bytes, and each row adds up to 100; for example, 16 + 26 + 20 + 18 + 20 =
     * 100.
     */
    public static final byte[][] frameTable = new byte[][]
    {
        new byte[]
        {
            20, 20, 20, 20, 20
        },
        new byte[]
        {
            16, 26, 20, 18, 20
        },
        new byte[]
        {
            21, 17, 18, 26, 18
        },
        new byte[]
        {
            25, 16, 16, 22, 21
        }
    };
    /**
     * Six rows of five bytes, and each row adds up to 5; for example, 1 + 4 + 0 + 0 + 0 = 5.
     */
    public static final byte[][] actionTable = new byte[][]
    {
        new byte[]
        {
            3, 0, 0, 2, 0
        },
        new byte[]
        {
            0, 0, 3, 0, 2
        },
        new byte[]
        {
            1, 4, 0, 0, 0
        },
        new byte[]
        {
            0, 0, 2, 1, 2
        },
        new byte[]
        {
            1, 1, 1, 1, 1
        },
        new byte[]
        {
            0, 0, 2, 1, 2
        }
    };
    public static Image logo;
    public static Image coverImage;
    public static Image menuSel;
    public static Image actionImage;
    public static Image npcImage;
    /**
     * Private and filled lazily by loadMarImage; it is not loaded in loadResources.
     */
    private static Image marImage;
    /**
     * Created by initMapBuffer with whole multiples of Point's default cell width and height.
     */
    public static Image mapBuffer;
    public static Image alphaImage;
    public static Image bgLabel;
    public static Image bgSpace;
    public static Image bgLine;
    public static Image bgButton;
    public static Image bgBag;
    public static Image unusedImageM;
    public static Image cornerMenu;
    public static Image cornerBar;
    public static Image arrowSel;
    public static Image arrowLabel;
    public static Image scrollImage;
    public static Image bgLabelIcon;
    public static Image iconActor;
    public static Image iconSpells;
    public static Image iconSkills;
    public static Image iconSociality;
    public static Image iconHotkey;
    public static Image iconTeam;
    public static Image iconConsign;
    public static Image iconGuild;
    public static Image iconMap;
    public static Image iconSet;
    public static Image iconShop;
    public static Image iconCharge;
    public static Image iconHp;
    public static Image iconMp;
    public static Image iconAttack;
    public static Image iconEscape;
    public static Image iconMonster;
    public static Image questClass;
    public static Image questOk;
    public static Image[] moneyIcons;
    public static Image realMoneyIcon;
    public static Image minusIcon;
    public static Image mailAdjunct;
    public static Image mailUnread;
    public static Image mailRead;
    public static Image flagOl;
    public static Image flagCaptain;
    public static Image flagBuffe;
    public static Image statusImage;
    public static Image[] headIcons;
    public static Image[] questIcons;
    public static Image mapWorld;
    public static Image unusedImageW;
    public static Image mapCity;
    public static Image mapField;
    public static Image mapArrow;
    public static Image mailIcon2;
    public static Image mailIcon1;
    public static Image mapHotkey;
    public static Image uiBag;
    public static Image keyBuffe;
    public static Image[] npcIcons;
    
    // =========================================================================
    // GAME INITIALIZATION METHODS
    // =========================================================================

    // ---------------------------------------------------------------
    // LOAD RESOURCES - Load all game resources (music, images, fonts)
    // ---------------------------------------------------------------
    public static final void loadResources(Class cls)
    {
        // Only IOException is caught, so a failure stops the remaining steps and leaves every
        // later field null.
        try
        {
            // Initialize sound system
            SoundManager.init(2, (byte)1);

            // Load sound 0: Title screen music
            SoundManager.setSound(0, cls.getResourceAsStream("/sound/cover.mid"), "audio/midi");
            // Load sound 1: In-game music
            SoundManager.setSound(1, cls.getResourceAsStream("/sound/in_map.mid"), "audio/midi");
            
            // Load title screen images
            logo = Image.createImage(cls.getResourceAsStream("/img/cover/logo.png"));
            // The title images are loaded through cls.getResourceAsStream; menuSel instead goes
            // through createAlphaImageFromPath, which loads by path.
            coverImage = Image.createImage(cls.getResourceAsStream("/img/cover/cover.png"));

            // Load menu selection image with alpha transparency
            menuSel = createAlphaImageFromPath("/img/cover/menu_sel.png");
            // Load character sprites and NPC images
            actionImage = Image.createImage(cls.getResourceAsStream("/img/animal/action.png"));
            // These two sprite sheets are loaded once here, while the mar image is loaded
            // separately on demand.
            npcImage = Image.createImage(cls.getResourceAsStream("/img/animal/npc.png"));

            // Initialize game world map buffer for rendering
            initMapBuffer();
            
            // A 32 by 32 image filled with uniform translucent black.
            alphaImage = createAlphaImage(32, 32);

            // Saved settings are read after the images and before any font is built.
            SaveStorage.loadSettings();
            ////////////////// 加载字体
            FontRegistry.fontTitle = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/titles.ssf")));
            FontRegistry.fontBody = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/q_inferior.ssf")));
            FontRegistry.fontNormal = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/q_normal.ssf")));
            FontRegistry.fontSmall = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/q_excellent.ssf")));
            FontRegistry.fontLarge = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/q_advanced.ssf")));
            FontRegistry.fontBold = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/q_epic.ssf")));
            // The field names do not match the file names; fontDamage reads text_blue.ssf, so
            // always check the path before changing a font.
            FontRegistry.fontDamage = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_blue.ssf")));
            FontRegistry.fontGold = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_brown.ssf")));
            FontRegistry.fontGrey = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_gray.ssf")));
            FontRegistry.fontGreen = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_green.ssf")));
            // fontWhite reads text_orange.ssf, not a white file.
            FontRegistry.fontWhite = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_orange.ssf")));
            // fontRed reads text_purple.ssf.
            FontRegistry.fontRed = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_purple.ssf")));
            // fontBlue reads text_red.ssf, and fontDim on the next line reads text_white.ssf.
            FontRegistry.fontBlue = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_red.ssf")));
            FontRegistry.fontDim = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_white.ssf")));
            FontRegistry.fontYellow = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/text_yellow.ssf")));
            FontRegistry.fontMono = new BitmapFont(new DataInputStream(cls.getResourceAsStream("/font/word_small.ssf")));

            ////////////////// UI游戏资源
            
            // Load menu/label background bg_*.png
            bgLabel = Image.createImage(cls.getResourceAsStream("/img/ui/bg_label.png"));
            bgSpace = Image.createImage(cls.getResourceAsStream("/img/ui/bg_space.png"));
            bgLine = Image.createImage(cls.getResourceAsStream("/img/ui/bg_line.png"));
            bgButton = Image.createImage(cls.getResourceAsStream("/img/ui/bg_btn.png"));
            bgBag = Image.createImage(cls.getResourceAsStream("/img/ui/bg_bag.png"));
            
            // Load UI corner decorations corner_*.png
            cornerMenu = Image.createImage(cls.getResourceAsStream("/img/ui/corner_menu.png"));
            cornerBar = Image.createImage(cls.getResourceAsStream("/img/ui/corner_bar.png"));
            
            // Load UI cursor & arrow arrow_*.png
            arrowSel = Image.createImage(cls.getResourceAsStream("/img/ui/arrow_sel.png"));
            arrowLabel = Image.createImage(cls.getResourceAsStream("/img/ui/arrow_label.png"));
            scrollImage = Image.createImage(cls.getResourceAsStream("/img/ui/scroll.png"));
            
            // Load menu/label background bg_*.png
            bgLabelIcon = Image.createImage(cls.getResourceAsStream("/img/ui/bg_label_icon.png"));
            
            // Load UI icons icon_*.png
            iconActor = Image.createImage(cls.getResourceAsStream("/img/ui/icon_actor.png"));
            iconSpells = Image.createImage(cls.getResourceAsStream("/img/ui/icon_spells.png"));
            iconSkills = Image.createImage(cls.getResourceAsStream("/img/ui/icon_skills.png"));
            iconSociality = Image.createImage(cls.getResourceAsStream("/img/ui/icon_sociality.png"));
            iconHotkey = Image.createImage(cls.getResourceAsStream("/img/ui/icon_hotkey.png"));
            iconTeam = Image.createImage(cls.getResourceAsStream("/img/ui/icon_team.png"));
            iconConsign = Image.createImage(cls.getResourceAsStream("/img/ui/icon_consign.png"));
            iconGuild = Image.createImage(cls.getResourceAsStream("/img/ui/icon_guild.png"));
            iconMap = Image.createImage(cls.getResourceAsStream("/img/ui/icon_map.png"));
            iconSet = Image.createImage(cls.getResourceAsStream("/img/ui/icon_set.png"));
            iconShop = Image.createImage(cls.getResourceAsStream("/img/ui/icon_shop.png"));
            iconCharge = Image.createImage(cls.getResourceAsStream("/img/ui/icon_charge.png"));
            iconHp = Image.createImage(cls.getResourceAsStream("/img/ui/icon_hp.png"));
            iconMp = Image.createImage(cls.getResourceAsStream("/img/ui/icon_mp.png"));
            iconAttack = Image.createImage(cls.getResourceAsStream("/img/ui/icon_attack.png"));
            iconEscape = Image.createImage(cls.getResourceAsStream("/img/ui/icon_escape.png"));
            iconMonster = Image.createImage(cls.getResourceAsStream("/img/ui/icon_monster.png"));
            
            // Load quest icons quest_*.png
            questClass = Image.createImage(cls.getResourceAsStream("/img/ui/quest_class.png"));
            questOk = Image.createImage(cls.getResourceAsStream("/img/ui/quest_ok.png"));
            
            // Load money icons m_*.png
            moneyIcons = new Image[3];
            moneyIcons[0] = Image.createImage(cls.getResourceAsStream("/img/ui/m_gold.png"));
            moneyIcons[1] = Image.createImage(cls.getResourceAsStream("/img/ui/m_silver.png"));
            moneyIcons[2] = Image.createImage(cls.getResourceAsStream("/img/ui/m_copper.png"));

            // Load real money icon and +/- signs
            realMoneyIcon = Image.createImage(cls.getResourceAsStream("/img/ui/realmoney.png"));
            Image.createImage(cls.getResourceAsStream("/img/ui/+.png"));
            minusIcon = Image.createImage(cls.getResourceAsStream("/img/ui/-.png"));
            
            // Load mail icons mail*.png
            mailAdjunct = Image.createImage(cls.getResourceAsStream("/img/ui/mailadjunct.png"));
            mailUnread = Image.createImage(cls.getResourceAsStream("/img/ui/mailunread.png"));
            mailRead = Image.createImage(cls.getResourceAsStream("/img/ui/mailread.png"));
            
            // Load flags flag_*.png
            flagOl = Image.createImage(cls.getResourceAsStream("/img/ui/flag_ol.png"));
            flagCaptain = Image.createImage(cls.getResourceAsStream("/img/ui/flag_captain.png"));
            flagBuffe = Image.createImage(cls.getResourceAsStream("/img/ui/flag_buffe.png"));

            ////////////////// 游戏中资源
            
            // Load game status icon
            statusImage = Image.createImage(cls.getResourceAsStream("/img/game/status.png"));

            // Load player avatar icons head/head*.png
            headIcons = new Image[8];
            for (int i = 0; i < headIcons.length; i++) {
                headIcons[i] = Image.createImage(cls.getResourceAsStream("/img/game/head/head" + i + ".png"));
            }
            
            // Load quest icons quest*.png
            questIcons = new Image[3];
            questIcons[0] = Image.createImage(cls.getResourceAsStream("/img/game/quest1.png"));
            questIcons[1] = Image.createImage(cls.getResourceAsStream("/img/game/quest2.png"));
            questIcons[2] = Image.createImage(cls.getResourceAsStream("/img/game/quest3.png"));

            ////////////////// UI地图
            mapWorld = Image.createImage(cls.getResourceAsStream("/img/game/map_world.png"));
            mapCity = Image.createImage(cls.getResourceAsStream("/img/game/map_city.png"));
            mapField = Image.createImage(cls.getResourceAsStream("/img/game/map_field.png"));
            mapArrow = Image.createImage(cls.getResourceAsStream("/img/game/map_arrow.png"));
            mailIcon2 = Image.createImage(cls.getResourceAsStream("/img/game/mail2.png"));
            mailIcon1 = Image.createImage(cls.getResourceAsStream("/img/game/mail1.png"));
            mapHotkey = Image.createImage(cls.getResourceAsStream("/img/game/maphotkey.png"));
            uiBag = Image.createImage(cls.getResourceAsStream("/img/game/uibag.png"));
            keyBuffe = Image.createImage(cls.getResourceAsStream("/img/game/key_buffe.png"));

            ////////////////// npcicon
            npcIcons = new Image[23];
            for (int i = 0; i < npcIcons.length; i++) {
                npcIcons[i] = Image.createImage(cls.getResourceAsStream("/img/npcicon/NPC" + (i + 1) + ".png"));
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------
    // INIT MAP BUFFER - Initialize map rendering buffer for a 240x320 screen
    // ---------------------------------------------------------------
    private static final void initMapBuffer()
    {
        // Cells needed to cover 240 pixels horizontally, plus one extra
        int divX = 240 % Point.getDefaultWidth() == 0 ? 240 / Point.getDefaultWidth() + 1 : 240 / Point.getDefaultWidth() + 2;
        // Cells needed to cover 320 pixels vertically, plus one extra
        int divY = 320 % Point.getDefaultHeight() == 0 ? 320 / Point.getDefaultHeight() + 1 : 320 / Point.getDefaultHeight() + 2;
        // Create buffer with calculated dimensions
        mapBuffer = Image.createImage(divX * Point.getDefaultWidth(), divY * Point.getDefaultHeight());
    }

    //添加透明图片
    private static Image createAlphaImage(int width, int height)
    {
        try
        {
            // A new int array is all zeros, so adding 0x65000000 gives every pixel alpha 0x65 with
            // black RGB.
            int[] p = new int[width * height];
            for(int i = 0, n = p.length; i < n; i++)
                p[i] += 0x65000000;
            // Passing true keeps the alpha channel; otherwise the image would be fully opaque.
            return Image.createRGBImage(p, width, height, true);
        }
        catch(Exception e)
        {
            // On any failure the caller receives null instead of an image.
            System.out.println("create Alpha Image fail!!");
        }
        return null;
    }
    
    /**
     * Returns the same cached image for every type. It loads only while the cache is empty; after
     * an IOException it returns null and the next call tries again.
     */
    public static final Image loadMarImage(Class cls, byte type)
    {
        try {
            if (marImage == null) {
                marImage = Image.createImage(cls.getResourceAsStream("/img/animal/mar.png"));
            }
            return marImage;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Image createAlphaImageFromPath(String path)
    {
        try
        {
            // Loads by resource path rather than through a Class stream.
            Image image = Image.createImage(path);
            int[] p = new int[image.getWidth() * image.getHeight()];
            // Reads every pixel with a scan length equal to the width, so p holds the rows one
            // after another.
            image.getRGB(p, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            for (int i = 0, n = p.length; i < n; i++)
                p[i] += 0x66000000;  // add 0x66 to the alpha byte
            return Image.createRGBImage(p, image.getWidth(), image.getHeight(), true);
        }
        catch (Exception e)
        {
            System.out.println("create Alpha Image fail!!");
        }
        return null;
    }



    /**
     * Returns the same path for every type.
     */
    public static final String getMarDataPath(byte type)
    {
        return "/data/mar.dat";
    }

    /**
     * Each case with no matching gender falls through to the next job's switch and finally to
     * default, so any gender other than 1 or 2, and any unlisted job, returns headIcons[0]. For
     * example, job 4 with gender 0 passes through the checks for jobs 2, 3 and 1 before default
     * returns index 0. Jobs 1 to 4 map genders 1 and 2 to index pairs 0/1, 2/3, 4/5 and 6/7.
     */
    public static final Image getHeadIcon(byte job, byte gender)
    {
        switch (job)
        {
            case 4:
                switch (gender)
                {
                    case 1:
                        return headIcons[6];

                    case 2:
                        return headIcons[7];
                }

            case 2:
                switch (gender)
                {
                    case 1:
                        return headIcons[2];

                    case 2:
                        return headIcons[3];
                }
            case 3:
                switch (gender)
                {
                    case 1:
                        return headIcons[4];

                    case 2:
                        return headIcons[5];
                }
            case 1:
                switch (gender)
                {
                    case 1:
                        return headIcons[0];

                    case 2:
                        return headIcons[1];
                }

            default:
                return headIcons[0];
        }
    }
}
