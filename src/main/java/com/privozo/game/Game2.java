/*
 * Runs the desktop game. main reads the sales channel, and start builds the global GameState, the
 * dialog handler and one MyGame. openWindow adds the frame, its menu, the input listeners and a
 * Swing timer. Each tick of that timer calls frame, which drains the queued game events, updates
 * the current screen, draws it and its host into an off-screen buffer, and then repaints. paint
 * only stretches that buffer over the canvas. Input goes to the host first and reaches the screen
 * only when the host declines it. start must run before openWindow, because the listeners and the
 * timer use current.
 */
package com.privozo.game;

import com.privozo.data.DataLoader;
import com.privozo.game.com.GameState;
import com.privozo.game.com.Payment;
import com.privozo.sdk.Sdk;
import com.privozo.ui.DealTwo;
import com.privozo.ui.Screen;
import com.privozo.ui.text.AppInfo;
import com.privozo.util.Graphics;
import java.awt.Canvas;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URI;

/**
 * The game's window and loop: the start. It joins the parts as the phone did: the settings
 * (-Dmode=N picks the sales channel, -Dplatform=on hands in the platform), the services, the
 * dialog handler, the game, and then a frame every FRAME_MS: the game events, the update, the
 * drawing. Keys become the codes the screens test: left 12, up 13, right 15, down 17, select 18.
 */
public final class Game2 extends Canvas {
    public static int canvasWidth = 480, canvasHeight = 320;
    /**
     * The view size fixes the size of the buffer and of the canvas; the buffer is never resized
     * after it is created.
     */
    public static short viewWidth = 480, viewHeight = 320;
    /** Window to canvas, in thousandths. */
    public static int scaleX = 1000, scaleY = 1000;
    public static boolean fixedScale = true;
    public static boolean compact = false;
    public static int shadowOffset = 2;
    /** Frames since the start. */
    public static int tick = 0;
    private static Game2 instance = null;

    public Effects current = null;
    public Frame frame = null;
    public boolean running = true;
    /**
     * Drawn once per frame at the view size; paint stretches it to whatever size the canvas
     * actually has.
     */
    public BufferedImage buffer = new BufferedImage(viewWidth, viewHeight, BufferedImage.TYPE_INT_RGB);

    public static Game2 getInstance() {
        return instance;
    }

    public static void main(String[] args) {
        // Integer.getInteger gives 0 when -Dmode is absent or not an integer, which selects the
        // first channel config.
        GameState.mode = Integer.getInteger("mode", 0).intValue();
        start().openWindow();
    }

    /** Sets the game up, with no window yet, and shows the title. */
    public static Game2 start() {
        instance = new Game2();
        // The mode indexes the configs array directly, so a value outside its range throws here.
        DataLoader.Config config = DataLoader.configs[GameState.mode];
        GameState.uiStyle = config.uiStyle;
        GameState.useRanking = config.useRanking;
        GameState.promptVariant = config.promptVariant;
        // With the default canvasHeight of 320 this is false; it becomes true only at a height of
        // 480 or more.
        GameState.largeLayout = canvasHeight >= 480;
        GameState.load();
        GameState.app = instance;
        GameState.payment = new Payment();
        // A missing platform property, or any value other than "on", leaves platform null.
        GameState.platform = "on".equals(System.getProperty("platform")) ? new Sdk() : null;
        Screen.handler = new DealTwo();
        // The MyGame constructor resets all progress, so the handler then shows the title on a
        // fresh game.
        instance.current = new MyGame();
        Screen.handler.onStartGame(instance.current.host);
        return instance;
    }

    /** One frame: the waiting game events, the update, the drawing. */
    public final void frame() {
        int[] event;
        // All waiting events are handled before the update, so a stage started by event 6 is
        // already built when update runs in the same frame.
        while ((event = GameState.events.poll()) != null) {
            handleEvent(event);
        }
        current.update();
        Graphics g = new Graphics(buffer.createGraphics());
        current.render(g);
        // The host paints after the screen, so its events lie on top of the play field.
        current.host.paint(g);
        // A new Graphics2D is made for every frame and released here.
        g.g2.dispose();
        // MyGame.attack compares this counter modulo 10 with unit keys, so each unit strikes at
        // most once every ten frames.
        tick++;
        repaint();
    }

    /** {id, priority, args...}: 4 the title, 5 sound (args[0] 0 on), 6 play from stage args[0]. */
    public final void handleEvent(int[] event) {
        switch (event[0]) {
            case 4:
                ((MyGame) current).show(1);
                break;
            case 5:
                // event[1] is the priority, so the first argument is event[2]. A value of 0 turns
                // sound on and any other value turns it off.
                current.soundOn = event[2] == 0;
                break;
            case 6:
                // Closes every shown event first. Mode 1 then routes the host to the play dealer
                // before startStage builds the stage.
                current.host.closeAll();
                current.setMode(1);
                ((MyGame) current).startStage(event[2]);
                break;
        }
    }

    public final void paint(java.awt.Graphics g) {
        g.drawImage(buffer, 0, 0, getWidth(), getHeight(), null);
    }

    /**
     * AWT's default update clears the canvas before painting; calling paint directly avoids that
     * clear between frames.
     */
    public final void update(java.awt.Graphics g) {
        paint(g);
    }

    private static int keyCode(int awtKey) {
        switch (awtKey) {
            case KeyEvent.VK_LEFT:
                return 12;
            case KeyEvent.VK_UP:
                return 13;
            case KeyEvent.VK_RIGHT:
                return 15;
            case KeyEvent.VK_DOWN:
                return 17;
            case KeyEvent.VK_ENTER:
                return 18;
        }
        // Keys that are not mapped give 0, which the key listener ignores.
        return 0;
    }

    private MenuItem item(String label, Runnable action) {
        MenuItem item = new MenuItem(label);
        item.addActionListener(e -> action.run());
        return item;
    }

    /** The window: the canvas, the phone's soft keys as a menu, keys, mouse and the loop. */
    public final void openWindow() {
        frame = new Frame(AppInfo.appName);
        Menu menu = new Menu("\u83dc\u5355");
        // Each menu entry calls the dialog handler with the host of the current screen, so the
        // dialogs open over whatever is running.
        menu.add(item("\u5173\u4e8e About", () -> Screen.handler.showAbout(current.host)));
        menu.add(item("\u5e2e\u52a9 Help", () -> Screen.handler.showHelp(current.host, Screen.helpText())));
        menu.add(item("\u89c4\u5219 Rules", () -> Screen.handler.showRules(current.host)));
        menu.add(item("\u66f4\u591a\u6e38\u620f More games", () -> Screen.handler.onSdkAction()));
        menu.add(item("\u9000\u51fa Exit", () -> Screen.handler.onExit()));
        MenuBar bar = new MenuBar();
        bar.add(menu);
        frame.setMenuBar(bar);
        // The canvas size is set before pack, so the frame is laid out around the full view.
        setSize(viewWidth, viewHeight);
        frame.add(this);
        frame.setResizable(false);
        frame.pack();
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int code = keyCode(e.getKeyCode());
                // Escape goes only to the handler's resume and never reaches the host or the
                // screen.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    Screen.handler.resumeGame();
                } else if (code != 0 && !current.host.onKey(code)) {
                    current.onKey(code);
                }
            }

            public void keyReleased(KeyEvent e) {
                // Releasing the walk key that is held returns the hero to moving on its own;
                // releasing any other key leaves moveMode as it is.
                if (keyCode(e.getKeyCode()) == MyGame.moveMode) {
                    MyGame.moveMode = 0;
                }
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!current.host.onTouch(e.getX(), e.getY())) {
                    current.onTouch(e.getX(), e.getY());
                }
            }

            // Drags and releases go only to the host and never reach the screen's onTouch.
            public void mouseDragged(MouseEvent e) {
                current.host.onDrag(e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                current.host.onRelease(e.getX(), e.getY());
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        frame.addWindowListener(new WindowAdapter() {
            // Every time the window gains focus, the handler is asked to resume the game.
            public void windowActivated(WindowEvent e) {
                Screen.handler.resumeGame();
            }

            public void windowClosing(WindowEvent e) {
                Screen.handler.onExit();
            }
        });
        frame.setVisible(true);
        requestFocus();
        // A Swing timer fires on the event dispatch thread, as AWT listeners do, so frame never
        // runs at the same time as input handling. A FRAME_MS of 50 gives about 20 frames a
        // second.
        new javax.swing.Timer(MyGame.FRAME_MS, e -> {
            // Once exit clears running, the timer keeps firing but does nothing.
            if (running) {
                frame();
            }
        }).start();
    }

    public final void openUrl(String url) {
        System.out.println("openUrl " + url);
        try {
            // An empty url is skipped. A url not starting with http gets the http scheme
            // prepended. Any failure to open it is only printed.
            if (url.length() > 0 && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url.startsWith("http") ? url : "http://" + url));
            }
        } catch (Exception e) {
            System.out.println("openUrl " + e);
        }
    }

    /** Stops the loop and closes the window. */
    public final void exit() {
        running = false;
        // If no window was opened, exit only stops the loop and does not call System.exit.
        if (frame != null) {
            frame.dispose();
            System.exit(0);
        }
    }
}
