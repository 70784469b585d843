/*
 * Runs a single-player beach volleyball game against a computer opponent on a 176×208 Nokia
 * full-screen canvas, driven by one integer state: two logo screens, title menu, player and
 * opponent selection, help, options, serve countdown, rally, point wipe, pause and result. The run
 * thread ticks every 80 ms, calling handleInput for the pending key and then repainting, and paint
 * both draws the current state and advances the game through updateBall, drawHumanPlayer,
 * drawOpponentPlayer and aiMoveBasic or aiMoveSmart (which use predictLanding). keyPressed records
 * the key and starts instant rally actions such as jumps, spikes and dives. All of these share the
 * playerStates and ball arrays and the frameTable of sprite rectangles. ServeTimer grows a screen
 * wipe on its own thread before each serve and then resets positions, and loadData and saveData
 * keep the two options in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

//游戏主类
class VolleyCanvas extends FullCanvas implements Runnable {
	/**
	 * Used to make this canvas current again on resume and to end the application when the run
	 * loop stops.
	 */
	private MIDlet midlet;
	private Random random = new Random();
	/**
	 * Only states 0 and 1 read it, each moving on after 3000 ms.
	 */
	private long stateStartTime; //状态开始时间
	/**
	 * Values: 0 and 1 logos, 2 title menu, 3 choose own player, 4 choose opponent, 5 help, 6
	 * options, 7 result, 8 serve countdown, 9 rally, 10 wipe after a point, 11 wipe before the
	 * first serve, 12 pause.
	 */
	private int state = -1;// 游戏状态
	/**
	 * Set to 8, 9 or 10 when the game pauses, and copied back into state when the pause menu's
	 * first button is chosen.
	 */
	private int returnState;// 暂停前的游戏状态

	/**
	 * Range depends on the screen: 0 to 3 on the title and selection screens, 0 or 1 in options
	 * and pause.
	 */
	private int cursor; //选择光标，控制左右滚动的选单
	/**
	 * Side length of the squares drawn centred in each 30×30 cell of the wipe effect; 0 shows
	 * nothing and 30 fills the cells.
	 */
	private int wipeSize;// 用于擦除的绘图区

	/**
	 * Tick counter shared by several screens: it jitters the options arrow, grows the result frame
	 * from 0 to 30 and counts the serve countdown down from 31.
	 */
	private int frame;

	/**
	 * Slots 2 to 4 are character sheets addressed as 2 + character index; loadPlayerImages fills
	 * only the two chosen ones.
	 */
	private Image[] sprites = new Image[8];
	// 0 小球，1 UI，2 3 4 运动员，5 场地背景，6 暂停框，7 落地效果
	private Image[] screenImages;

	/**
	 * Most recent key pressed; handleInput reads it every tick, and updateBall reads it during a
	 * human spike to choose the shot.
	 */
	private int keyCode; //交互处理

	/**
	 * Set by keyPressed and cleared either by handleInput once a menu press is handled, or by
	 * keyReleased, or by landing; while it stays set, held keys keep acting on every tick.
	 */
	private boolean keyPending = false;

	/**
	 * Replaced on each startMusic call and closed by stopMusic.
	 */
	private Player musicPlayer;
	/**
	 * Per player: [0] action (0 ground, 1 airborne, 2 spike, 3 ready pose, 4 dive), [1] character
	 * 0–2, [2] frame within the action, [3] dive countdown, [4] left x, [5] feet y (170 on the
	 * ground), [6] vertical speed, [7] score, [8] dive direction (1 moves right). Only the
	 * opponent has [9], the x it walks toward, and [10], its planned spike (0 down, 1 up, 2 flat,
	 * -1 none).
	 */
	private int[][] playerStates; //两个选手的状态信息
	/**
	 * [0],[1] centre x and y of the 10×10 ball, [2] x before the last move, [3] spin frame 0–2,
	 * [4],[5] velocity (positive y is down), [6],[7] velocity saved before a shortened landing
	 * step, [8] ticks counted by predictLanding, [9] landing point the AI last acted on, [10] side
	 * serving next (0 human, 1 opponent).
	 */
	private int[] ball;

	/**
	 * The run loop checks it each tick; the title menu's fourth entry sets it.
	 */
	public boolean quitRequested = false;

	private boolean flagTouched;
	/**
	 * Loaded in the constructor, saved when leaving the options screen, and checked before every
	 * start or stop of the music.
	 */
	private boolean musicEnabled;
	private boolean smartAi;

	/**
	 * Indexed [character][action][frame], each entry being {source x, source y, width, height} on
	 * that character's sheet. Actions 0 to 4 hold 7, 2, 5, 1 and 1 frames; the single 28×15 frame
	 * of action 4 is the one shown during dives. The three characters share the same rectangles
	 * except action 3's source y. Heights are subtracted from the feet y to find a player's top.
	 */
	private int[][][][] frameTable = {
			{
					// 站立 前进1 前进2 前挑1 前挑2 前挑3 前挑4
					{ { 0, 0, 14, 30 }, { 14, 0, 14, 30 }, { 28, 0, 14, 30 },
							{ 42, 0, 16, 30 }, { 42, 0, 16, 30 },
							{ 58, 1, 16, 29 }, { 58, 1, 16, 29 } },
							{ { 74, 0, 14, 30 }, { 88, 0, 15, 30 } },
							{ { 88, 0, 15, 30 }, { 88, 0, 15, 30 },
								{ 103, 0, 18, 30 }, { 103, 0, 18, 30 },
								{ 121, 0, 19, 30 } },
								{ { 140, 1, 14, 29 } }, { { 154, 15, 28, 15 } } },
								{
										// 站立 前进1 前进2 前挑1 前挑2 前挑3 前挑4
										{ { 0, 0, 14, 30 }, { 14, 0, 14, 30 },
											{ 28, 0, 14, 30 }, { 42, 0, 16, 30 },
											{ 42, 0, 16, 30 }, { 58, 1, 16, 29 },
											{ 58, 1, 16, 29 } },
											{ { 74, 0, 14, 30 }, { 88, 0, 15, 30 } },
											{ { 88, 0, 15, 30 }, { 88, 0, 15, 30 },
												{ 103, 0, 18, 30 }, { 103, 0, 18, 30 },
												{ 121, 0, 19, 30 } },
												{ { 140, 1, 14, 29 } }, { { 154, 15, 28, 15 } } },
												{
														// 站立 前进1 前进2 前挑1 前挑2 前挑3 前挑4
														{ { 0, 0, 14, 30 }, { 14, 0, 14, 30 },
															{ 28, 0, 14, 30 }, { 42, 0, 16, 30 },
															{ 42, 0, 16, 30 }, { 58, 1, 16, 29 },
															{ 58, 1, 16, 29 } },
															{ { 74, 0, 14, 30 }, { 88, 0, 15, 30 } },
															{ { 88, 0, 15, 30 }, { 88, 0, 15, 30 },
																{ 103, 0, 18, 30 }, { 103, 0, 18, 30 },
																{ 121, 0, 19, 30 } },
																{ { 140, 0, 14, 29 } }, { { 154, 15, 28, 15 } } } };

/**
 * Vertical offset of the help text, kept between 0 and a negative limit set in handleInput.
 */
private int scrollY = 0;

/**
 * Each entry takes an 18-pixel row; an entry equal to "l" is drawn as a horizontal rule across the
 * middle of its row instead of as text.
 */
private String[] helpLines =
	{ "帮助", "l", "游戏规则：", "单人沙滩排球，可以控",
	"制选手顶球、扑球、扣",
	"球球落地则对方得分，",
	"并得发球权。先得12分",
	"者获胜。", "l",
	"操作指南：", "确定:左软键或数字5", "返回:右软键",
	"跳:方向上或数字2", "左移:方向左或数字4",
	"右移:方向右或数字6", "后扑:数字7", "前扑:数字9",
	"空中上扣球:数字1,3,7", "空中平扣球:数字8",
	"空中下扣球:数字9", "l", "示例公司:", "www.company.example",
	"客服热线：", "000-00000000", "电子邮件：", "support@company.example" };

/**
 * Row chosen on the result screen as character × 2 + (human score / 12), so even rows follow a
 * loss and odd rows a win for each of the three characters.
 */
private String[][] resultMessages =
	{
		{ "哼！闭关修炼一个月，", "你们肯定都不是我对", "你们" },
		{ "太高兴了！唱歌和排", "球水平都是我最强！" },
		{ "fans们再给点掌声，", "下次我一定会再接再", "励的！" },
		{ "哈哈，你们果然都不", "够看！" },
		{ "赢了有什么了不起，", "拉拉队还是我的多。" },
		{ "不用比就知道我厉害，", "人高排球当然打的好", "啦！" } };

/**
 * Scale factors in 1/1024 units, applied with a right shift of 10 to the speed 18 when a standing
 * player hits the ball off-centre.
 */
private int bounceFactor[][] =
{ { 0x100, 0x3DD } }; // 256, 989

/**
 * Starts at the first logo screen, loads the saved options, the ball and UI sheets; a failed image
 * load is printed and leaves that slot null.
 */
VolleyCanvas(MIDlet midlet) {
	this.midlet = midlet;
	state = 0;
	loadImages( new String[] { "/logo.png" });
	loadData("SuperGirl");
	try {
		sprites[0] = Image.createImage("/ball.png"); //小球
		sprites[1] = Image.createImage("/ui.png"); 
	} catch (Exception e) {
		System.out.println(e);
	}

	cursor = 0;
	// The opponent's array is two longer because only it uses the AI slots [9] and [10].
	playerStates = new int[2][];
	playerStates[0] = new int[9];
	playerStates[1] = new int[11];
	ball = new int[11];
	stateStartTime = System.currentTimeMillis();
}

/**
 * Game loop on the thread that runs this Runnable; it exits only through quitRequested and then
 * calls destroyApp(true) on the MIDlet.
 */
public void run() {
	while (!quitRequested) {
		try {
			Thread.sleep(80);
		} catch (Exception e) {
		}
		handleInput();
		repaint();
		// Waits for the pending paint, so the game step done inside paint finishes before the next
		// tick's input handling.
		serviceRepaints();
	} //while
	((SuperGirl) midlet).destroyApp(true);
}

//核心渲染
public void paint(Graphics g) {

	// Each case draws one screen, and several also advance timers, animations and the whole game
	// simulation, so a repaint is a game tick.
	switch (state) {
	case 0:
		g.setColor(0xffffff);
		g.fillRect(0, 0, 176, 208);
		drawSprite(g, screenImages[0], 30, 64, 0, 0, 116, 79, false);
		
		// After 3 s the second logo screen starts and restarts the timer; a key press skips ahead
		// through handleInput.
		if (3000 < (System.currentTimeMillis() - stateStartTime)) {
			state = 1;
			stateStartTime = System.currentTimeMillis();
		}
		break;
	case 1:
		g.setColor(0xffffff);
		g.fillRect(0, 0, 176, 208);
		drawSprite(g, screenImages[0], 32, 115, 48, 116, 70, 11, false);
		drawSprite(g, screenImages[0], 107, 97, 48, 79, 45, 37, false);
		drawSprite(g, screenImages[0], 51, 130, 48, 127, 74, 13, false);

		drawSprite(g, screenImages[0], 25, 44, 0, 80, 48, 51, false);

		if (3000 < (System.currentTimeMillis() - stateStartTime)) {
			state = 2;
			cursor = 0;
			// Only the title image is kept, because loadImages drops the previous screen's images
			// first.
			loadImages( new String[] { "/title.png" });

		}
		break;
	case 2:
		g.drawImage(screenImages[0], 0, 0, 0);
		//绘制小球
		drawSprite(g, sprites[0], 90, 60 + cursor * 20, ball[3] * 10, 0, 10,
				10, false);
		// Reuses the ball's spin frame to spin the menu marker, cycling 0, 1, 2.
		ball[3]++;
		if (ball[3] >= 3)
			ball[3] = 0;
		break;
	// Own-player selection: top row shows the four choices and the highlight, bottom row previews
	// the opponent choices; slot 0 is the random pick handled in handleInput.
	case 3:
		g.drawImage(screenImages[0], 0, 0, 0);

		drawSprite(g, screenImages[1], 49, 12, 0, 0, 78, 19, false);
		drawSprite(g, screenImages[1], 7, 40, 43, 109, 34, 47, false);

		for (int i = 0; i < 3; i++) {
			drawSprite(g, sprites[1], 53 + i * 43, 43, i * 26, 0, 26, 26, false);
			drawSprite(g, screenImages[1], 53 + i * 43, 72, i * 27, 92, 27, 13,
					false);
		}
		// The highlight box moves 43 pixels per cursor step, matching the slot spacing.
		drawSprite(g, screenImages[1], 4 + cursor * 43, 37, 0, 106, 40, 53,
				false);

		drawSprite(g, screenImages[1], 49, 110, 0, 20, 78, 17, false);
		drawSprite(g, screenImages[1], 7, 136, 43, 109, 34, 47, false);

		for (int i = 0; i < 3; i++) {
			drawSprite(g, sprites[1], 53 + i * 43, 139, i * 26, 0, 26, 26, false);
			drawSprite(g, screenImages[1], 53 + i * 43, 168, i * 27, 92, 27, 13,
					false);
		}
		break;
	// Opponent selection: the top half shows only the character already picked, and the highlight
	// now sits on the bottom row.
	case 4:
		g.drawImage(screenImages[0], 0, 0, 0);

		drawSprite(g, screenImages[1], 49, 12, 0, 0, 78, 19, false);
		drawSprite(g, sprites[1], 76, 43, playerStates[0][1] * 26, 0, 26, 26,
				false);
		drawSprite(g, screenImages[1], 76, 72, playerStates[0][1] * 27, 92, 27,
				13, false);

		drawSprite(g, screenImages[1], 49, 110, 0, 20, 78, 17, false);
		drawSprite(g, screenImages[1], 7, 136, 43, 109, 34, 47, false);

		for (int i = 0; i < 3; i++) {
			drawSprite(g, sprites[1], 53 + i * 43, 139, i * 26, 0, 26, 26, false);
			drawSprite(g, screenImages[1], 53 + i * 43, 168, i * 27, 92, 27, 13,
					false);
		}
		drawSprite(g, screenImages[1], 4 + cursor * 43, 133, 0, 106, 40, 53,
				false);
		break;
	case 5:
		g.drawImage(screenImages[0], 0, 0, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(0x000000);
		// Rows are 18 pixels apart and shifted by scrollY, so rows scrolled off either edge are
		// simply drawn outside the screen.
		for (int i = 0; i < helpLines.length; i++) {
			if (helpLines[i].equals("l")) {
				g.drawLine(0, scrollY + i * 18 + 9, 176, scrollY + i * 18 + 9);
			} else {
				g.drawString(helpLines[i], 5, scrollY + i * 18, 0);
			}
		}
		break;
	case 6:
		g.drawImage(screenImages[0], 0, 0, 0);

		// frame % 3 shakes the arrow by 0 to 2 pixels; cursor 0 puts it on the AI row at y 57,
		// cursor 1 on the music row at y 142.
		drawSprite(g, screenImages[1], 10 + (frame % 3), 57 + cursor * 85, 36,
				176, 23, 14, false);
		frame++;

		drawSprite(g, screenImages[1], 49, 55, 0, 38, 78, 18, false);
		for (int i = 0; i < 2; i++) {
			drawSprite(g, screenImages[1], 33 + i * 75, 97, i * 38, 56, 37, 17,
					false);
		}
		// smartAi makes state 9 use aiMoveSmart instead of aiMoveBasic.
		if (!smartAi) {
			drawSprite(g, screenImages[1], 33, 97, 0, 74, 37, 17, false);
		} else {
			drawSprite(g, screenImages[1], 108, 97, 38, 74, 37, 17, false);
		}
		drawSprite(g, screenImages[1], 50, 140, 0, 159, 37, 17, false);
		for (int i = 0; i < 2; i++) {
			drawSprite(g, screenImages[1], 99 + i * 27, 140, 37 + i * 18, 159,
					18, 17, false);
		}
		// Highlights the left (on) box when music is enabled and the right (off) box otherwise.
		if (musicEnabled) {
			drawSprite(g, screenImages[1], 99, 140, 18, 176, 18, 17, false);
		} else {
			drawSprite(g, screenImages[1], 126, 140, 0, 176, 18, 17, false);
		}

		break;
	// Result screen: the last rally frame keeps playing underneath while a white outline opens
	// from the middle and the message appears.
	case 7:
		g.drawImage(sprites[5], 0, 0, 0);
		updateBall( g);
		//绘制你
		drawHumanPlayer(g);
		//绘制对手
		drawOpponentPlayer( g);

		//记分板
		drawScoreboard( g);

		g.setClip(0, 0, 176, 208);
		g.setColor(0xFFFFFF);

		// The outline is 2 × frame high and centred on y 104, so at frame 30 it spans y 74 to 134,
		// enough for the up to three message lines starting at y 78.
		g.drawRect(0, 104 - frame, 176, frame << 1);

		if (frame < 30) {
			frame++;

		}
		if (frame >= 30) {
			drawSprite(g, sprites[1], 4, 78, 26 * playerStates[0][1], 0, 26, 26,
					true);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.setClip(0, 0, 176, 208);
			g.setColor(0xFF0000);
			// Human score / 12 is 1 only when the human reached 12 and won; for example character
			// 2 losing 7–12 selects row 4 and winning selects row 5.
			for (int i = 0; i < resultMessages[playerStates[0][1] * 2
			                                   + playerStates[0][7] / 12].length; i++) {
				g.drawString(
						resultMessages[playerStates[0][1] * 2
						               + playerStates[0][7] / 12][i], 30, 78 + i * 18, 0);
			}
		}

		break;
	// Serve countdown: ball and players are drawn in place without moving while the wipe shrinks
	// and then the count runs.
	case 8:
		g.drawImage(sprites[5], 0, 0, 0);
		drawSprite(g, sprites[0], ball[0] - 5, ball[1] - 5, ball[3] * 10, 0, 10,
				10, false);
		drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
				playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				false);

		drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
				playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				true);
		//记分板
		drawScoreboard( g);
		//效果
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);

		// Covers the screen with a 6×7 grid of 30-pixel cells; each cell gets a random-colour
		// square of side wipeSize centred by (30 − wipeSize) / 2, e.g. side 10 starts 10 pixels
		// into its cell.
		for (int j = 0; j < 176; j += 30) {
			for (int k = 0; k < 208; k += 30) {
				g.setColor(random.nextInt() >>> 1);
				g.fillRect(j + ((30 - wipeSize) >> 1), k + ((30 - wipeSize) >> 1),
						wipeSize, wipeSize);
			}
		}
		// The wipe shrinks by 2 per tick, so from 30 it takes 15 ticks to reach 0 before the count
		// starts.
		wipeSize -= 2;
		if (wipeSize <= 0) {
			// ServeTimer leaves frame at 31, so frame / 10 picks cell 3 for one tick and then
			// cells 2, 1 and 0 for five ticks each as frame falls by 2.
			drawSprite(g, sprites[1], 79, 120, (frame / 10) * 17, 37, 17, 16,
					false);
			frame -= 2;
		}
		// After frame 1 the next value is −1, which starts the rally.
		if (frame <= 0) {
			state = 9;
		}

		break;
	case 9:
		// Rally tick: physics, both players, the computer's decision and then the scoring check,
		// in that order.
		g.drawImage(sprites[5], 0, 0, 0);

		g.setColor(0xFF0000);
		updateBall(g);

		drawHumanPlayer( g);

		drawOpponentPlayer( g);

		// The options choice decides which AI plans the opponent's moves.
		if (!smartAi) {
			aiMoveBasic();
		} else {
			aiMoveSmart();
		}

		drawScoreboard( g);
		// A point ends when the ball's bottom reaches the ground line at 170; the side is decided
		// by the centre x against the net middle at 88, and the scorer serves next via ball[10].
		if (ball[1] + 5 >= 170) {
			if (ball[0] < 88) {
				playerStates[1][7]++;
				ball[10] = 1;
			} else {
				playerStates[0][7]++;
				ball[10] = 0;
			}
			// First to 12 points wins, and the result screen starts from frame 0.
			if ((playerStates[1][7] >= 12) || (playerStates[0][7] >= 12)) {
				state = 7;
				frame = 0;
				
				if (musicEnabled) {
					stopMusic();
				}
			} else {
			// Other points start the wipe at size 0; ServeTimer grows it and then moves to the
			// countdown with fresh positions.
			state = 10;
			wipeSize = 0;
			(new Thread(new ServeTimer())).start();
			}
		}
		break;
	// After a point the rally keeps moving under the growing wipe, so the ball can still bounce,
	// but no more points are counted.
	case 10:
		g.drawImage(sprites[5], 0, 0, 0);
		g.setColor(0xFF0000);
		updateBall( g);

		drawHumanPlayer(g);

		drawOpponentPlayer( g);

		drawScoreboard( g);

		try {
			// Each frame here lasts 100 ms longer, slowing the action while the wipe grows.
			Thread.sleep(100);
		} catch (Exception ex) {
		}
	
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);

		for (int j = 0; j < 176; j += 30) {
			for (int k = 0; k < 208; k += 30) {
				g.setColor(random.nextInt() >>> 1);
				g.fillRect(j + ((30 - wipeSize) >> 1), k + ((30 - wipeSize) >> 1),
						wipeSize, wipeSize);
			}
		}
		break;

	// Only the wipe is drawn while the first serve of a match is prepared.
	case 11:
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);

		for (int j = 0; j < 176; j += 30) {
			for (int k = 0; k < 208; k += 30) {
				g.setColor(random.nextInt() >>> 1);
				g.fillRect(j + ((30 - wipeSize) >> 1), k + ((30 - wipeSize) >> 1),
						wipeSize, wipeSize);
			}
		}
		break;
	// Pause: everything is drawn frozen under the pause box, with the highlight over the button
	// chosen by cursor.
	case 12:
		g.drawImage(sprites[5], 0, 0, 0);
		g.setColor(0xFF0000);
		drawSprite(g, sprites[0], ball[0] - 5, ball[1] - 5, ball[3] * 10, 0, 10,
				10, false);
		drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
				playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				false);

		drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
				playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				true);
		//记分板
		drawScoreboard( g);
		drawSprite(g, sprites[6], 48, 81, 0, 0, 80, 46, false);
		// Both the position and the source cut-out shift by 37 pixels per cursor step, so the
		// highlighted button image sits over the matching button.
		drawSprite(g, sprites[6], 56 + 37 * cursor, 97, 37 * cursor, 47, 30, 14,
				false);
		break;
	}
}

/**
 * Grows wipeSize by 2 every 50 ms up to 30 (15 steps), then starts the serve countdown, or makes
 * it the pause's return state, with fresh positions. It runs on its own thread while paint draws
 * the wipe.
 */
class ServeTimer implements Runnable {
	public void run() {
		do {
			try {
				Thread.sleep(50);
			} catch (Exception ex) {

			}
			wipeSize += 2;
		} while (wipeSize < 30);
		// If the game was paused meanwhile, it stays paused and continues into the countdown.
		if (state == 12) {
			returnState = 8;
		} else {
			state = 8;
		}
		// 31 makes the countdown show cell 3 first; see state 8 in paint.
		frame = 31;
		resetServe();
	}

}

/**
 * Draws the human player and advances it by one tick of its current action; the shadow is centred
 * under the sprite by shifting it half the difference between the frame width and the shadow's 17
 * pixels.
 */
public void drawHumanPlayer(Graphics g) {
	drawSprite(g, sprites[1], playerStates[0][4]
	                                          + ((frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2] - 17) >> 1),
	                                          168, 50, 37, 17, 5, false);

	// Cases follow playerStates[0][0]; jumps and spikes share the same vertical physics.
	switch (playerStates[0][0]) {
	case 0:
		drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
				playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				false);
		// With no key pending the standing player cycles through frames 3, 6, 5, 4 and back to 3;
		// while a key is held, handleInput steps the walk frames 0 and 1 instead.
		if (!keyPending) {
			playerStates[0][2] = ((playerStates[0][2] % 4) + 3);
		}
		break;
	case 1:
		drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
				playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				false);
		// Gravity of 2 per tick: starting at y 170 with speed −16 the player rises 16, 14, … 2,
		// peaking 72 pixels up at y 98 after eight ticks.
		playerStates[0][5] += playerStates[0][6];
		playerStates[0][6] += 2;
		// Within 10 pixels of the ground the first jump frame is shown, higher up the second.
		if ((170 - playerStates[0][5]) <= 10) {
			playerStates[0][2] = 0;
		} else {
			playerStates[0][2] = 1;
		}
		// Landing snaps the feet back to 170 and clears the pending key so a held key doesn't act
		// again at once.
		if (playerStates[0][5] > 170) {
			playerStates[0][5] = 170;
			playerStates[0][0] = 0;
			playerStates[0][2] = 0;
			keyPending = false;
		}
		break;
	case 2:
		drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
				playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				false);

		playerStates[0][5] += playerStates[0][6];
		playerStates[0][6] += 2;
		// The spike animation steps one frame per tick; after its fifth frame the player is simply
		// airborne again, still falling under the same physics.
		playerStates[0][2]++;
		playerStates[0][3] = 0;

		if (playerStates[0][2] == frameTable[playerStates[0][1]][2].length) {
			playerStates[0][0] = 1;
			if ((170 - playerStates[0][5]) <= 10) {
				playerStates[0][2] = 0;
			} else {
				playerStates[0][2] = 1;
			}
			keyPending = false;
		}

		if (playerStates[0][5] > 170) {
			playerStates[0][5] = 170;
			playerStates[0][0] = 0;
			playerStates[0][2] = 0;
			keyPending = false;
		}

		break;
	case 3:
		drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
				playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
				frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
				false);
		break;

	case 4:
		if (playerStates[0][8] == 1) {
			drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
					playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
					false);

			// The dive moves 2 × countdown per tick, 10, 8, 6, 4 and 2 pixels, 30 in all,
			// rightward when [8] is 1 and leftward (mirrored) otherwise.
			playerStates[0][4] += playerStates[0][3] << 1;
		} else {
			drawSprite(g, sprites[2 + playerStates[0][1]], playerStates[0][4],
					playerStates[0][5] - frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][0],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][1],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2],
					frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][3],
					true);

			playerStates[0][4] -= playerStates[0][3] << 1;
		}

		// The human is kept between the left edge and the net's left side at 84, using the current
		// frame's width.
		if (playerStates[0][4] < 0) {
			playerStates[0][4] = 0;
		}
		if (playerStates[0][4] > 84
				- frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2]) {
			playerStates[0][4] = 84
			- frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2];
		}
		// The dive ends when the countdown set by keyPressed reaches 0.
		playerStates[0][3]--;
		if (playerStates[0][3] == 0) {
			playerStates[0][0] = 0;
			playerStates[0][2] = 0;
		}
		break;
	}
}

//求精确落点
public int predictLanding() {
	// Steps a copy of the ball under gravity until its bottom reaches the top of the opponent's
	// current frame, counting the ticks into ball[8]; x moves linearly and neither the net nor the
	// ceiling is simulated.
	int y = ball[1];
	int vY = ball[5];
	int x = ball[0];
	ball[8] = 0;
	do {
		y += vY;
		vY += 2;
		ball[8]++;
		x += ball[4];

	} while ((y + 5) < (170 - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3]));

	// Folds x back into 0..176 by mirroring off the side walls, repeating for several bounces:
	// with speed 10 from x 100, x reaches 200 after ten ticks and folds to 352 − 200 = 152.
	while (true) {
		if (x <= 176 && x >= 0) {
			break;
		} else {
			if (x > 176) {
				x = 352 - x;
				continue;
			}
			if (x < 0) {
				x = -x;
				continue;
			}
		}
	}
	// Converts the centre x into a left-edge target by subtracting half the width of frame 0 of
	// the opponent's current action, e.g. 152 − 7 = 145 for a 14-pixel frame.
	x = x - (frameTable[playerStates[1][1]][playerStates[1][0]][0][2] >> 1);
	return x;
}

//ai
public void aiMoveSmart() {
	// Checks made only once the opponent has reached its walking target: jumping into a ball at
	// rest on its side within one frame width (a serve), and falling back to x 132 while the ball
	// is on the human's side and the human stands within two frame widths of the net.
	if (playerStates[1][9] == playerStates[1][4]) {

		if (ball[0] > 88 && ball[4] == 0 && ball[5] == 0 && Math.abs(playerStates[1][4] - ball[0]) < frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2]) {
			playerStates[1][0] = 1;
			playerStates[1][6] = -16;
			playerStates[1][2] = 0;
		}
		//移动到落地点后,组织防守
		if ((ball[0] < 88)
				&& (84 - playerStates[0][4] < (frameTable[playerStates[0][1]][playerStates[0][0]][0][2] << 1))) {
			playerStates[1][9] = (88 + 44);
		}

	}
	// Called every tick, but a new plan is made only when the predicted landing changes and the
	// opponent is on the ground.
	int landingPoint = predictLanding();
	//落点变化且站立时重新决策
	if ((ball[9] != landingPoint) && (playerStates[1][0] == 0)) {
		// Stored so the same prediction doesn't trigger a new random choice on the next tick.
		ball[9] = landingPoint;
		if (landingPoint >= 88) {
			int rand = (random.nextInt() >>> 1) % 100;

			// Dives when at least three ticks remain, the ball is falling and its linear
			// projection is at least 5 pixels per remaining tick away, the opponent's walking
			// speed: six ticks out, a gap of 30 or more.
			if ((ball[8] >= 3)
					&& (Math.abs(ball[0] + ball[8] * ball[4] - playerStates[1][4]) >= ball[8] * 5)
					&& ball[5] > 0) {
				playerStates[1][0] = 4;
				playerStates[1][2] = 0;
				playerStates[1][3] = 5;
				if (landingPoint > playerStates[1][4]) {
					playerStates[1][8] = 1;
				} else {

					playerStates[1][8] = 0;
				}
				playerStates[1][9] = landingPoint
				- (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] >> 1);
			} else {
				//等待接球
				if (rand < 15) {
					// Random 0–99: below 15 aims one half-width left of the landing, up to 84 at
					// the landing, and 85 or more one half-width right.
					playerStates[1][9] = landingPoint
					- (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] >> 1);
				} else if (rand < 85) {
					playerStates[1][9] = landingPoint;

				} else {
					playerStates[1][9] = landingPoint
					+ (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] >> 1);
				}
			}

			// Plans the spike: with a target under 10 pixels from the net, half the time a
			// downward spike and a quarter each up or flat; farther back, up or flat with equal
			// odds.
			rand = (random.nextInt() >>> 1) % 100;
			if (playerStates[1][9] - 88 < 10) {
				if (rand < 50) {
					playerStates[1][10] = 0;
				} else {
					if (rand < 75) {
						playerStates[1][10] = 1;
					} else
						playerStates[1][10] = 2;
				}
			} else {
				if (rand < 50) {
					playerStates[1][10] = 1;
				} else
					playerStates[1][10] = 2;
			}

		} 
		else {
			// When the ball will land on the human's side, the opponent goes to a random x from
			// 132 to 175.
			playerStates[1][9] = (88 + 44)
			+ ((random.nextInt() >>> 1) % 44);
		}

	}
}
/**
 * Simpler planner: the same serve jump, no move back from a human at the net, no three-tick
 * minimum for dives, and more scattered positioning.
 */
public void aiMoveBasic() {
	if (playerStates[1][9] == playerStates[1][4]) {

		if (ball[0] > 88 && ball[4] == 0 && ball[5] == 0 && Math.abs(playerStates[1][4] - ball[0]) < frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2]) {
			playerStates[1][0] = 1;
			playerStates[1][6] = -16;
			playerStates[1][2] = 0;
		}
	}
	
	int landingPoint = predictLanding();
	if ((ball[9] != landingPoint) && (playerStates[1][0] == 0)) {
		ball[9] = landingPoint;
		if (landingPoint >= 88) {

			int rand = (random.nextInt() >>> 1) % 100;

			// Same reachability test as aiMoveSmart: a falling ball projected at least 5 pixels
			// per tick away.
			if ((Math.abs(ball[0] + ball[8] * ball[4] - playerStates[1][4]) >= ball[8] * 5)
					&& ball[5] > 0) {
				// Random 0–99: below 30 dives toward the landing without changing the target, 30
				// to 59 aims a half-width left of it, and 60 or more keeps the old target.
				if (rand < 30) {
					playerStates[1][0] = 4;
					playerStates[1][2] = 0;
					playerStates[1][3] = 5;
					if (landingPoint > playerStates[1][4]) {
						playerStates[1][8] = 1;
					} else {

						playerStates[1][8] = 0;
					}
				} else {
					if (rand < 60) {
						playerStates[1][9] = landingPoint
						- (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] >> 1);
					}
				}
			} else {
				// For a reachable ball: 20% a half-width left, 40% at the landing, 20% a
				// half-width right, and 20% a random offset from 0 up to twice the frame width to
				// the right.
				if (rand < 20) {
					playerStates[1][9] = landingPoint
					- (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] >> 1);
				} else {
					if (rand < 60) {
						playerStates[1][9] = landingPoint;
					} else {
						if (rand < 80) {
							playerStates[1][9] = landingPoint
							+ (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] >> 1);
						} else {

							playerStates[1][9] = landingPoint
							+ (random.nextInt() >>> 1)
							% (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] << 1);
						}
					}
				}
			}

			// Spike choice uses the same odds as aiMoveSmart.
			rand = (random.nextInt() >>> 1) % 100;
			if (playerStates[1][9] - 88 < 10) {
				if (rand < 50) {
					playerStates[1][10] = 0;
				} else {
					if (rand < 75) {
						playerStates[1][10] = 1;
					} else

						playerStates[1][10] = 2;

				}
			} else {
				if (rand < 50) {
					playerStates[1][10] = 1;
				} else
					playerStates[1][10] = 2;
			}

		} else {
			// Ball headed for the human's side: wait at a random x from 132 to 175.
			playerStates[1][9] = (88 + 44)
			+ ((random.nextInt() >>> 1) % 44);
		}

	}
}
/**
 * Draws the opponent mirrored to face left and advances its action: walking toward [9], jumping,
 * spiking, waiting or diving, always kept within 88 to the right edge.
 */
public void drawOpponentPlayer(Graphics g) {
	drawSprite(g, sprites[1], playerStates[1][4]
	                                          + ((frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] - 17) >> 1),
	                                          168, 50, 37, 17, 5, false);

	switch (playerStates[1][0]) {
	case 0:
		drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
				playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				true);
		// Idle frames cycle as for the human, but only once the opponent has reached its target.
		if (playerStates[1][9] == playerStates[1][4]) {
			playerStates[1][2] = ((playerStates[1][2] % 4) + 3);
		}

		// Walks 5 pixels a tick and snaps onto the target when less than 5 away, so target equals
		// position once it arrives, which the AI checks.
		if (playerStates[1][9] != playerStates[1][4]) {

			if (playerStates[1][9] > playerStates[1][4])
				playerStates[1][4] += 5;
			if (playerStates[1][9] < playerStates[1][4])
				playerStates[1][4] -= 5;
			if (Math.abs(playerStates[1][9] - playerStates[1][4]) < 5) {
				playerStates[1][9] = playerStates[1][4];

			}
			playerStates[1][2] = playerStates[1][2] + 1;
			if (playerStates[1][2] >= 2) {
				playerStates[1][2] = 0;
			}

			// Clamping also moves the target onto the clamped x, so an unreachable target can't
			// keep it walking.
			if (playerStates[1][4] > (176 - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2])) {
				playerStates[1][4] = (176 - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2]);
				playerStates[1][9] = playerStates[1][4];

			}
			if (playerStates[1][4] < 88) {
				playerStates[1][4] = 88;
				playerStates[1][9] = playerStates[1][4];
			}
		}
		break;

	// Airborne: the same gravity as the human, and the opponent spikes on its own when the ball
	// comes near.
	case 1:
		drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
				playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				true);

		playerStates[1][5] += playerStates[1][6];
		playerStates[1][6] += 2;

		if (playerStates[1][5] > 170) {
			playerStates[1][5] = 170;
			playerStates[1][0] = 0;
			playerStates[1][2] = 0;
		}
		// Tests the ball's box two ticks ahead along its current velocity, shifted 4 pixels down,
		// against the opponent's current frame, so the spike starts before contact.
		if (rectsOverlap(ball[0] + (ball[4] << 1) - 5, ball[1]
		                                                     + (ball[5] << 1) + 4 - 5, 10, 10, playerStates[1][4],
		                                                     playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
		                                                     frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
		                                                     frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3])) {

			playerStates[1][0] = 2;
			playerStates[1][2] = 0;
			playerStates[1][3] = 0;
			// The planned shot sets the ball's velocity directly, mirroring the human's keys: 0
			// sends it down at about (−10, 16), 1 up at about (−12, −12), 2 flat at about (−15,
			// 0); random.nextInt() % 2 adds −1, 0 or 1. A plan of −1 matches no branch and leaves
			// the velocity unchanged.
			if (playerStates[1][10] == 0) {

				ball[4] = -10 + random.nextInt() % 2;
				ball[5] = 16 + random.nextInt() % 2;
			} else {
				if (playerStates[1][10] == 1) {
					ball[4] = -12 + random.nextInt() % 2;
					ball[5] = -12 + random.nextInt() % 2;
				} else {
					if (playerStates[1][10] == 2) {
						ball[4] = -15 + random.nextInt() % 2;
						ball[5] = 0;
					}
				}
			}

		}

		break;
	case 2:
		drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
				playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				true);
		playerStates[1][5] += playerStates[1][6];
		playerStates[1][6] += 2;
		playerStates[1][2]++;
		playerStates[1][3] = 0;

		// Length of the spike action taken from the human's character; every character's spike
		// action has five frames.
		if (playerStates[1][2] == frameTable[playerStates[0][1]][2].length) {
			playerStates[1][0] = 1;
			if ((170 - playerStates[1][5]) <= 10) {
				playerStates[1][2] = 0;
			} else {
				playerStates[1][2] = 1;
			}
		}

		if (playerStates[1][5] > 170) {
			playerStates[1][5] = 170;
			playerStates[1][0] = 0;
			playerStates[1][2] = 0;

		}
		break;

	case 3:
		drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
				playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
				frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
				true);
		break;

	// Same dive motion as the human, 30 pixels over five ticks, clamped to the opponent's half.
	case 4:
		if (playerStates[1][8] == 1) {
			drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
					playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
					false);
			playerStates[1][4] += playerStates[1][3] << 1;

		} else {
			drawSprite(g, sprites[2 + playerStates[1][1]], playerStates[1][4],
					playerStates[1][5] - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][0],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][1],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2],
					frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][3],
					true);
			playerStates[1][4] -= playerStates[1][3] << 1;

		}

		if (playerStates[1][4] > (176 - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2])) {
			playerStates[1][4] = (176 - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2]);
		}

		if (playerStates[1][4] < 88) {

			playerStates[1][4] = 88;

		}
		playerStates[1][3]--;
		if (playerStates[1][3] == 0) {
			playerStates[1][0] = 0;
			playerStates[1][2] = 0;
		}
		break;

	}
}

/**
 * Moves the ball one tick, applies gravity, bounces off ground, walls, ceiling and net, draws it,
 * and then resolves hits by either player; new velocities from hits take effect on the next call.
 */
public void updateBall(Graphics g) {
	// The previous x tells the net check which side the ball came from.
	ball[2] = ball[0]; 
	ball[0] += ball[4];
	ball[1] += ball[5];

	// The ball spins only while moving vertically, so a ball at rest keeps its frame.
	if (ball[5] != 0) {
		ball[3]++;
	}

	if (ball[3] >= 3) {
		ball[3] = 0;
	}

	// No gravity on a tick where the ball's bottom sits exactly on the ground line.
	if (ball[1] + 5 != 170) {
		ball[5] += 2;

	}

	// Shortens the last step so the ball lands exactly: at y 150 with speed 20, speed becomes 170
	// − 150 − 5 + 1 = 16 and a horizontal 10 becomes 10 × 16 / 20 = 8. This branch needs a
	// positive speed, so the division never uses 0.
	if (ball[1] + 5 < 170 && ball[1] + ball[5] + 5 >= 170) {
		ball[6] = ball[4];
		ball[7] = ball[5];
		ball[5] = 170 - ball[1] - 5 + 1;
		ball[4] = ball[6] * ball[5] / ball[7];
	}

	// The next tick goes past the ground: the ball is placed with its bottom at 170 and bounces
	// with the saved speed reversed plus gravity, e.g. −20 + 2 = −18, and the saved horizontal
	// speed restored.
	if (ball[1] + 5 > 170) {
		ball[1] = 165;
		ball[5] = -ball[7];
		ball[4] = ball[6];
		ball[5] += 2;
	}
	// Side walls put the ball back inside by its 5-pixel radius and reverse its horizontal speed.
	if (ball[0] - 5 <= 0) {
		ball[0] = 5;

		ball[4] = -ball[4];
	}
	if (ball[0] + 5 > 176) {
		ball[0] = 171;

		ball[4] = -ball[4];
	}
	// The ceiling is at y 32; the ball is put back touching it and sent down.
	if (ball[1] - 5 < 32) {
		ball[1] = 37;

		ball[5] = -ball[5];
		ball[5] += 2;
	}

	//阴影
	drawSprite(g, sprites[1], ball[0] + 4 - 5, 168, 68, 37, 8, 4, false);
	// Drawn with its top-left 5 pixels up and left of the centre.
	drawSprite(g, sprites[0], ball[0] - 5, ball[1] - 5, ball[3] * 10, 0, 10,
			10, false);

	// The landing effect appears only while the ball is on or below the ground and still moving
	// vertically.
	if (ball[1] + 5 >= 170 && ball[5] != 0) {
		g.setClip(0, 0, 176, 208);
		g.drawImage(sprites[7], ball[0] - 8, ball[1], 0);
	}

	// The net is the box x 84–92, y 121–170. A ball whose centre is above its top bounces up from
	// y 116; otherwise it is pushed back to 79 or 97, the side it came from by ball[2], and its
	// horizontal speed reverses.
	if (rectsOverlap(ball[0] - 5, ball[1] - 5, 10, 10, 84, 121, 8, 49)) {
		if (ball[1] < 121) {
			ball[1] = 116;
			ball[5] = -ball[5];
		} else {
			if (ball[2] < 88) {
				ball[0] = 79;
			} else {
				ball[0] = 97;
			}
			ball[4] = -ball[4];
		}
	}

	// Each player's box runs from its left x over the current frame's width and from feet y up by
	// the frame's height.
	for (int i = 0; i < 2; i++) {

		if (rectsOverlap(ball[0] - 5, ball[1] - 5, 10, 10, playerStates[i][4],
				playerStates[i][5] - frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][3],
				frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][2],
				frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][3])) {

			//击球
			switch (playerStates[i][0]) {
			// A standing player and one in the ready pose return the ball the same way.
			case 0:

			case 3:
				// Near-centre hits go straight up at speed 18: for a 14-pixel frame the tolerance
				// is 3 + 14 / 6 = 5 pixels from the player's middle.
				if (Math
						.abs(
								ball[0]
								     - playerStates[i][4]
								                                 - (frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][2] >> 1)) < 3
								                                 + (frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][2] / 6)) {
					ball[4] = 0;
					ball[5] = -18;
				} else {
					if (ball[0] - 5 < playerStates[i][4]) {
						// The shift floors, so the left hit gives −4608 >> 10 = −5 and −17802 >>
						// 10 = −18, while the right hit gives 4608 >> 10 = 4 and −18.
						ball[4] = -(18 * bounceFactor[0][0]) >> 10;
						ball[5] = -(18 * bounceFactor[0][1]) >> 10;
					} else {

						ball[4] = 18 * bounceFactor[0][0]
						                            >> 10;
						ball[5] = -(18 * bounceFactor[0][1]) >> 10;
					}
				}

				break;
			// A jumping player adds its own vertical speed: rising at −10 sends the ball at −16,
			// falling at +4 sends it at −2.
			case 1:
				if (Math.abs(ball[0] - playerStates[i][4]
				                                                               - (frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][2] >> 1)) < 5) {
					ball[4] = 0;
					ball[5] = playerStates[i][6] - 6;
				} else {
					if (ball[0] - 5 < playerStates[i][4]) {
						// random.nextInt() % 2 is −1, 0 or 1, so the sideways speed is 3 to 5.
						ball[4] = -4 + random.nextInt() % 2;
						ball[5] = playerStates[i][6] - 6;
					} else {
						ball[4] = 4 + random.nextInt() % 2;
						ball[5] = playerStates[i][6] - 6;
					}
				}
				break;
			case 2:
				// The opponent's spike velocity is set in drawOpponentPlayer, so a hit during its
				// spike frames leaves the ball alone here.
				if (i == 1) {
					break;
				}

				// keyPending stays set through the spike, so keyCode still holds the spike key
				// unless another key was pressed since; keys outside these cases leave the
				// velocity unchanged.
				switch (keyCode) {
				case Canvas.KEY_NUM9:
					ball[4] = 10 + random.nextInt() % 2;
					ball[5] = 16 + random.nextInt() % 2;
					break;
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM7:
					ball[4] = 12 + random.nextInt() % 2;
					ball[5] = -12 + random.nextInt() % 2;
					break;
				case Canvas.KEY_NUM8:
					ball[4] = 15 + random.nextInt() % 2;
					ball[5] = 0;
					break;
				}
				break;
			// A dive always returns the ball straight up at speed 18.
			case 4:
				ball[4] = 0;
				ball[5] = -18;
				break;

			}//switch
		} else {//if
			// The ready pose lasts only while the ball overlaps the player.
			if (playerStates[i][0] == 3) {
				playerStates[i][0] = 0;
			}
			// If the ball will overlap at its next position (velocity only, no gravity), a
			// standing player takes the ready pose.
			if (rectsOverlap(ball[0] + ball[4] - 5, ball[1] + ball[5] - 5, 10,
					10, playerStates[i][4],
					playerStates[i][5] - frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][3],
					frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][2],
					frameTable[playerStates[i][1]][playerStates[i][0]][playerStates[i][2]][3])) {
				if (playerStates[i][0] == 0) {
					playerStates[i][0] = 3;
					playerStates[i][2] = 0;
				}
			}

		}

	}

}

/**
 * Portraits come from the UI sheet at 26 pixels per character, the human's mirrored; scores are
 * left-aligned from x 35 and right-aligned to end at x 142.
 */
public void drawScoreboard(Graphics g) {
	drawSprite(g, sprites[1], 6, 4, 26 * playerStates[0][1], 0, 26, 26, true);
	drawSprite(g, sprites[1], 145, 4, 26 * playerStates[1][1], 0, 26, 26, false);
	drawNumber(g, 35, 12, playerStates[0][7], 0);
	drawNumber(g, 142, 12, playerStates[1][7], 1);
}

/**
 * Digit images are 7×11 pixels in a row at y 26 of the UI sheet.
 */
public void drawDigit(Graphics pGraphics, int pX, int pY, int pDigit) {
	drawSprite(pGraphics, sprites[1], pX, pY, pDigit * 7, 26, 7, 11, false);
}

/**
 * Mode 0 writes digits rightward from pX; any other mode makes the last digit end at pX.
 */
public void drawNumber(Graphics pGraphics, int pX, int pY, int pValue,
		int pMode) {
	String value = Integer.toString(pValue);
	if (pMode == 0) { // 左对齐
		for (int i = 0; i < value.length(); i++) {
			drawDigit(pGraphics, pX + i * 7, pY, Integer.parseInt(value
					.substring(i, i + 1)));
		}
	} else { // 右对齐
		// Right alignment: 12 at 142 puts "1" at 128 and "2" at 135.
		for (int i = 0; i < value.length(); i++) {
			String digit = value.substring(i, i + 1);
			drawDigit(pGraphics, pX - (value.length() - i) * 7, pY, Integer
					.parseInt(digit));
		}
	}

}
/**
 * Handles the pending key once per tick according to the screen; menus clear the flag once
 * handled, while rally movement and help scrolling leave it set so a held key repeats every tick
 * until released.
 */
public void handleInput() {
	if (!keyPending) {
		return;
	}
	switch (state) {
	// Any key skips the current logo.
	case 0:
		state = 1;
		stateStartTime = System.currentTimeMillis();
		keyPending = false;
		break;
	case 1:
		state = 2;
		cursor = 0;
		loadImages( new String[] { "/title.png" });
		keyPending = false;
		break;
	case 2:

		// Up (or 2) steps back through the four entries with wrap-around, as (cursor + 3) % 4
		// turns 0 into 3; down (or 8) steps forward.
		switch (keyCode) {
		case FullCanvas.KEY_UP_ARROW:
			cursor = ((cursor + 3) % 4);
			break;
		case Canvas.KEY_NUM2:
			cursor = ((cursor + 3) % 4);
			break;
		case Canvas.KEY_NUM8:
			cursor = ((cursor + 1) % 4);
			break;
		case FullCanvas.KEY_DOWN_ARROW:
			cursor = ((cursor + 1) % 4);
			break;
		case FullCanvas.KEY_SOFTKEY1:
		case FullCanvas.KEY_SOFTKEY3:
		case Canvas.KEY_NUM5:
			// Entries in order: start a match, help, options, quit. Starting resets scores and
			// positions before the characters are chosen.
			switch (cursor) {
			case 0:
				resetMatch();
				loadImages( new String[] { "/ubg.png", "/ut.png" });
				state = 3;
				cursor = 0;
				break;
			case 1:
				state = 5;
				loadImages( new String[] { "/ubg.png" });
				scrollY = 0;
				break;
			case 2:
				state = 6;
				cursor = 0;
				loadImages( new String[] { "/ubg.png", "/ut.png" });
				break;
			case 3:
				quitRequested = true;
				break;
			}

			break;
		}//switch keycode
		keyPending = false;
		break;
	case 3:
		switch (keyCode) {
		case FullCanvas.KEY_SOFTKEY2:
			state = 2;
			cursor = 0;
			loadImages( new String[] { "/title.png" });

			break;

		case FullCanvas.KEY_SOFTKEY1:
		case FullCanvas.KEY_SOFTKEY3:
		case Canvas.KEY_NUM5:
			// Slot 0 picks a random character 0–2; slots 1–3 pick characters 0–2.
			if (cursor == 0) {
				playerStates[0][1] = (random.nextInt() >>> 1) % 3;
			} else
				playerStates[0][1] = cursor - 1;

			state = 4;
			cursor = 0;
			break;
		case FullCanvas.KEY_LEFT_ARROW:
		case Canvas.KEY_NUM4:
			cursor = ((cursor + 3) % 4);
			break;
		case FullCanvas.KEY_RIGHT_ARROW:
		case Canvas.KEY_NUM6:
			cursor = ((cursor + 1) % 4);
			break;
		}
		keyPending = false;
		break;
	case 4:
		switch (keyCode) {
		case FullCanvas.KEY_SOFTKEY2:
			state = 2;
			cursor = 0;
			loadImages( new String[] { "/title.png" });
			break;
		case FullCanvas.KEY_SOFTKEY1:
		case FullCanvas.KEY_SOFTKEY3:
		case Canvas.KEY_NUM5:
			// A random opponent is redrawn until it differs from the human's character.
			if (cursor == 0) {
				do {
					playerStates[1][1] = (random.nextInt() >>> 1) % 3;
				} while (playerStates[1][1] == playerStates[0][1]);
			} else
				playerStates[1][1] = cursor - 1;

			cursor = 0;
			// State 11 shows only the wipe while ServeTimer grows it and then switches to the
			// countdown.
			state = 11;
			loadPlayerImages( );
			(new Thread(new ServeTimer())).start();
			wipeSize = 0;
			ball[10] = 0;
			if (musicEnabled) {
				startMusic();
			}
			break;
		// Moving the cursor skips the slot holding the human's character: with character 1 chosen,
		// right from slot 1 goes to 3; slot 0 is never skipped.
		case FullCanvas.KEY_RIGHT_ARROW:
		case Canvas.KEY_NUM6:
			cursor = ((cursor + 1) % 4);
			if (cursor - 1 == playerStates[0][1])
				cursor = ((cursor + 1) % 4);
			break;
		case FullCanvas.KEY_LEFT_ARROW:
		case Canvas.KEY_NUM4:
			cursor = ((cursor + 3) % 4);
			if (cursor - 1 == playerStates[0][1])
				cursor = ((cursor + 3) % 4);
			break;
		}
		keyPending = false;
		break;
	// Scroll keys don't clear keyPending, so holding one scrolls 5 pixels per tick until release.
	case 5:
		switch (keyCode) {
		case FullCanvas.KEY_SOFTKEY1:
		case FullCanvas.KEY_SOFTKEY2:
		case FullCanvas.KEY_SOFTKEY3:
		case Canvas.KEY_NUM5:
			state = 2;
			loadImages( new String[] { "/title.png" });
			cursor = 0;
			keyPending = false;
			break;
		case Canvas.KEY_NUM8:
		case FullCanvas.KEY_DOWN_ARROW:
			scrollY -= 5;
			// The lowest offset lets the last row and one blank row show at the bottom: 27 rows
			// give 208 − 486 − 18 = −296.
			if (scrollY < 208 - helpLines.length * 18 - 18) {
				scrollY = 208 - helpLines.length * 18 - 18;
			}
			break;
		case Canvas.KEY_NUM2:
		case FullCanvas.KEY_UP_ARROW:
			scrollY += 5;
			if (scrollY > 0) {
				scrollY = 0;
			}
			break;
		}
		break;
	// Up or down switches between the AI and music rows, left or right flips the selected setting,
	// and any confirm or back key saves and returns to the title.
	case 6:
		switch (keyCode) {
		case FullCanvas.KEY_SOFTKEY2:
		case FullCanvas.KEY_SOFTKEY1:
		case FullCanvas.KEY_SOFTKEY3:
		case Canvas.KEY_NUM5:
			saveData("SuperGirl");
			state = 2;
			loadImages( new String[] { "/title.png" });
			cursor = 0;
			break;
		case FullCanvas.KEY_UP_ARROW:
		case Canvas.KEY_NUM2:
		case FullCanvas.KEY_DOWN_ARROW:
		case Canvas.KEY_NUM8:
			cursor = ((cursor + 1) % 2); //切换选择
			break;
		case FullCanvas.KEY_RIGHT_ARROW:
		case Canvas.KEY_NUM6:
		case FullCanvas.KEY_LEFT_ARROW:
		case Canvas.KEY_NUM4:
			if (cursor == 0) {
				smartAi = !smartAi;
			} else {
				musicEnabled = !musicEnabled;
			}
			break;
		}
		keyPending = false;
		break;
	// Keys are ignored until the result animation reaches frame 30.
	case 7:

		if (frame >= 30) {
			if (keyCode == Canvas.KEY_NUM5 || keyCode == FullCanvas.KEY_SOFTKEY1
					|| keyCode == FullCanvas.KEY_SOFTKEY2
					|| keyCode == FullCanvas.KEY_SOFTKEY3) {
				state = 2;
				loadImages( new String[] { "/title.png" });
				cursor = 0;
				keyPending = false;
			}
		}
		break;

	// Left soft key pauses with the resume button highlighted and stops the music.
	case 9:
		if (keyCode == FullCanvas.KEY_SOFTKEY1) {
			state = 12;
			returnState = 9;
			cursor = 0;
			keyPending = false;
			if (musicEnabled) {
				stopMusic();
			}
			break;
		}
		// Walking steps 5 pixels on the ground and 7 in the air; other actions ignore movement
		// keys.
		switch (playerStates[0][0]) {
		case 0:
			switch (keyCode) {
			case FullCanvas.KEY_LEFT_ARROW:
			case Canvas.KEY_NUM4:
				playerStates[0][4] -= 5;
				break;
			case Canvas.KEY_NUM6:
			case FullCanvas.KEY_RIGHT_ARROW:
				playerStates[0][4] += 5;
			}

			// Same bounds as drawHumanPlayer: left edge to the net at 84.
			if (playerStates[0][4] < 0) {
				playerStates[0][4] = 0;
			}
			if (playerStates[0][4] > 84
					- frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2]) {
				playerStates[0][4] = 84
				- frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2];
			}
			// Every tick with a key held alternates walk frames 0 and 1.
			playerStates[0][2] = playerStates[0][2] + 1;
			if (playerStates[0][2] >= 2) {
				playerStates[0][2] = 0;
			}
			break;
		case 1:
			switch (keyCode) {
			case FullCanvas.KEY_LEFT_ARROW:
			case Canvas.KEY_NUM4:
				playerStates[0][4] -= 7;
				break;
			case FullCanvas.KEY_RIGHT_ARROW:
			case Canvas.KEY_NUM6:
				playerStates[0][4] += 7;
				break;
			}

			if (playerStates[0][4] < 0) {
				playerStates[0][4] = 0;
			}
			if (playerStates[0][4] > 84
					- frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2]) {
				playerStates[0][4] = 84
				- frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2];
			}

			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;

		}
		break;
	case 12:
		switch (keyCode) {
		case FullCanvas.KEY_SOFTKEY1:
		case Canvas.KEY_NUM5:
		case FullCanvas.KEY_SOFTKEY3:
			if (cursor == 0) {
				state = returnState;
				if (musicEnabled) {
					startMusic();
				}
			} else {
				state = 2;
				cursor = 0;
				loadImages( new String[] { "/title.png" });
			}
			break;
		case FullCanvas.KEY_LEFT_ARROW:
		case Canvas.KEY_NUM4:

		case FullCanvas.KEY_RIGHT_ARROW:
		case Canvas.KEY_NUM6:
			cursor = ((cursor + 1) % 2);
			break;
		}
		keyPending = false;
		break;
	}
}

/**
 * Shows this canvas again; the game stays paused until the player resumes from the pause menu.
 */
public void onResume() {
	Display.getDisplay(midlet).setCurrent(this);
}

/**
 * Uses the same path as the platform hiding the canvas.
 */
public void onPause() {
	hideNotify();
}

/**
 * Stores the key for the next tick and, during a rally, starts spikes, jumps and dives at once
 * instead of waiting for handleInput.
 */
public void keyPressed(int keyCode) {
	this.keyCode = keyCode;
	keyPending = true;

	switch (state) {
	case 9:

		// Checked first: an airborne player spikes with 1, 3, 7, 8 or 9, so 7 in the air spikes
		// instead of diving because the dive check below requires ground or ready pose.
		if (playerStates[0][0] == 1) {
			if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3
					|| keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM8
					|| keyCode == Canvas.KEY_NUM9) {
				playerStates[0][0] = 2;
				playerStates[0][2] = 0;
				playerStates[0][3] = 0;
			}
		}
		// Jump with initial speed −16, only from the ground.
		if (playerStates[0][0] == 0) {
			if (keyCode == FullCanvas.KEY_UP_ARROW || keyCode == Canvas.KEY_NUM2) {
				playerStates[0][0] = 1;
				playerStates[0][6] = -16;
				playerStates[0][2] = 0;
			}
		}

		// 7 dives left and 9 dives right, each for five ticks.
		if (playerStates[0][0] == 0 || playerStates[0][0] == 3) {
			if (keyCode == Canvas.KEY_NUM7) {
				playerStates[0][0] = 4;
				playerStates[0][2] = 0;
				playerStates[0][3] = 5;
				playerStates[0][8] = 0;

			}
			if (keyCode == Canvas.KEY_NUM9) {
				playerStates[0][0] = 4;
				playerStates[0][2] = 0;
				playerStates[0][3] = 5;
				playerStates[0][8] = 1;
			}
		}
		break;
	}
}

/**
 * Releasing a key stops walking, scrolling and keys that a screen ignores. During a spike the flag
 * stays set so updateBall still sees the spike key. Menus (states 0 to 4, 6 and 12) clear it
 * themselves once a tick has handled the press, so a tap shorter than a tick still counts there.
 */
public void keyReleased(int keyCode) {
	if (playerStates[0][0] != 2 && !(state < 5 || state == 6 || state == 12)) {
		keyPending = false;
	}

	switch (state) {
	// Releasing a key while on the ground resets the walk frame to 0.
	case 9:
		switch (playerStates[0][0]) {
		case 0:
			playerStates[0][2] = 0;
			break;
		}
		break;
	}

}
/**
 * Compares centre distances with half the summed sizes and counts touching edges as overlap: 10-
 * and 14-pixel widths overlap up to 12 pixels between centres.
 */
public boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2,
		int w2, int h2) {
	if (Math.abs((x1 + (w1 >> 1)) - x2 - (w2 >> 1)) <= ((w1 + w2) >> 1)
	&& Math.abs((y1 + (h1 >> 1)) - y2 - (h2 >> 1)) <= ((h1 + h2) >> 1)) {
		return true;
	} else {
		return false;
	}
}

//绘制精灵
public void drawSprite(Graphics g, Image sprite, int x, int y, int sx, int sy,
		int w, int h, boolean mirror) {

	// Both branches clip to the destination rectangle and draw the whole sheet offset so only the
	// region (sx, sy, w, h) shows; the clip is left in place, so callers reset it before drawing
	// the full screen.
	if (mirror) {
		com.nokia.mid.ui.DirectGraphics dg = com.nokia.mid.ui.DirectUtils
		.getDirectGraphics(g);
		g.setClip(x, y, w, h);
		// With the sheet flipped, the region starts at sheet width − sx − w; offsetting by x −
		// width + sx + w puts it at x. Sheet 200 wide, sx 14, w 14, x 100: drawn at −72, the
		// region starts at −72 + 172 = 100.
		dg.drawImage(sprite, x - sprite.getWidth() + sx + w, y - sy,
				Graphics.TOP | Graphics.LEFT,
				com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL);
	} else {
		// Non-mirrored: shifting by (−sx, −sy) puts the source region at (x, y).
		g.setClip(x, y, w, h);
		g.drawImage(sprite, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
	}
}

/**
 * Loads only the match's two character sheets, a random court background, the pause box and the
 * landing effect; a failed load is printed and stops the rest.
 */
public void loadPlayerImages( ) {
	try {
		for (int i = 0; i < 3; i++) {
			// Releasing the previous match's character sheets first leaves the unused one null.
			sprites[2 + i] = null;
		}
		sprites[2 + playerStates[0][1]] = Image.createImage("/c"
				+ playerStates[0][1] + ".png");
		sprites[2 + playerStates[1][1]] = Image.createImage("/c"
				+ playerStates[1][1] + ".png");
		// Court background chosen at random from three images per match.
		sprites[5] = Image.createImage("/b" + ((random.nextInt() >>> 1) % 3)
				+ ".png");
		sprites[6] = Image.createImage("/pop.png");
		sprites[7] = Image.createImage("/b.png");

	} catch (Exception e) {
		System.out.println(e);
	}
}

/**
 * Replaces the screen-specific images; if a load fails, the later entries stay null.
 */
public void loadImages(String[] names) {

	// Dropping the old array before collecting lets its images be freed before the new ones load.
	screenImages = null;
	System.gc();
	screenImages = new Image[names.length];
	try {
		for (int i = 0; i < names.length; i++) {
			screenImages[i] = Image.createImage(names[i]);
		}

	} catch (Exception e) {
		System.out.println( e);
	}
}

/**
 * Puts the human at x 0 and the opponent at the right edge, both on the ground, and the ball at
 * rest at y 52 just inside the server's middle; clearing ball[9] makes the AI plan again.
 */
public void resetServe() {
	//球员状态
	playerStates[0][0] = 0;

	playerStates[0][2] = 0;

	playerStates[0][4] = 0; //x
	playerStates[0][5] = 170; //y
	playerStates[0][6] = 0;

	playerStates[1][0] = 0;

	playerStates[1][2] = 0;
	playerStates[1][3] = 0;

	playerStates[1][4] = (176 - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2]); //x
	playerStates[1][5] = 170; //y

	playerStates[1][6] = 0;
	// The opponent's first target is a random x from 132 to 175.
	playerStates[1][9] = (88 + 44) + (random.nextInt() >>> 1) % 44;
	//球信息
	ball[1] = 52;
	// The ball starts 5 pixels right of the human's middle or 5 pixels left of the opponent's,
	// following who won the last point.
	if (ball[10] == 0) {

		ball[0] = playerStates[0][4]
		                          + (frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2] >> 1) + 5;
	} else {
		ball[0] = playerStates[1][4]
		                          + (frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2] >> 1) - 5;
	}
	ball[4] = 0;
	ball[5] = 0;
	ball[9] = 0;
}

/**
 * Record 1 holds two booleans, music then smartAi. If the store is empty, music defaults to on and
 * smartAi to off.
 */
public void loadData(String pRSName) {
	RecordStore rs = null;
	byte[] blob = null;
	try {
		// Opening with true creates the store if it doesn't exist, so a first run takes the empty
		// branch.
		rs = RecordStore.openRecordStore(pRSName, true);
		if (rs.getNumRecords() == 0) {

			musicEnabled = true;
			smartAi = false;

		} else {
			blob = rs.getRecord(1);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(
					blob));

			musicEnabled = input.readBoolean();
			smartAi = input.readBoolean();

		}
	} catch (Exception pException) {
		System.out.println("read record" + pException);
	} finally {
		try {
			// Closing runs on success and on failure; its own errors are only printed.
			rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("close Record Store" + ex);
		}
	}
}
/**
 * Writes music then smartAi as two booleans, in the order loadData reads them.
 */
public void saveData(String pRSName) {

	ByteArrayOutputStream buffer = null;
	DataOutputStream output = null;
	RecordStore rs = null;

	try {
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
		output.writeBoolean(musicEnabled);
		output.writeBoolean(smartAi);
		rs = RecordStore.openRecordStore(pRSName, true);
		// An empty store gets its first record, which RMS numbers 1, so later saves overwrite
		// record 1 and loadData reads it.
		if (rs.getNumRecords() == 0) {
			rs.addRecord(buffer.toByteArray(), 0, buffer.size());
		} else {
			rs.setRecord(1, buffer.toByteArray(), 0, buffer.size());
		}
		output.close();
	} catch (Exception pException) {
		System.out.println("save record" + pException);
	} finally {
		try {
			rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("close Record Store" + ex);
		}
	}
}
/**
 * Runs when the canvas is hidden and from onPause: music stops, and a countdown, rally or point
 * wipe becomes a pause with the return-to-title button highlighted.
 */
public void hideNotify() {
	if (musicEnabled) {
		stopMusic();
	}

	// Other screens keep their state.
	if (state == 9 || state == 8 || state == 10) {
		returnState = state;
		state = 12;
		cursor = 1;
		keyPending = false;
	}
}

/**
 * Starts a match from zero: scores cleared, both players on the ground at their start x, the
 * opponent's shot plan unset, and the ball at rest over the human.
 */
public void resetMatch( ) {
	//球员状态
	playerStates[0][0] = 0;

	playerStates[0][2] = 0;

	playerStates[0][4] = 0; //x
	playerStates[0][5] = 170; //y
	playerStates[0][6] = 0;
	playerStates[0][7] = 0;

	playerStates[1][0] = 0;

	playerStates[1][2] = 0;
	playerStates[1][3] = 0;

	playerStates[1][4] = (176 - frameTable[playerStates[1][1]][playerStates[1][0]][playerStates[1][2]][2]); //x
	playerStates[1][5] = 170; //y

	playerStates[1][6] = 0;
	playerStates[1][7] = 0;
	playerStates[1][9] = (88 + 44) + (random.nextInt() >>> 1) % 44;
	// −1 matches none of the shot branches in drawOpponentPlayer until the AI first plans a
	// return.
	playerStates[1][10] = -1;
	//球信息
	ball = new int[11];
	// The ball array is new, so every slot is 0, including ball[10], and the human serves first.
	ball[1] = 52;

	ball[0] = playerStates[0][4]
	                          + (frameTable[playerStates[0][1]][playerStates[0][0]][playerStates[0][2]][2] >> 1) + 5;

	ball[4] = 0;
	ball[5] = 0;
}
/**
 * Builds a new music player each time, looping the MIDI resource "/m" forever.
 */
public void startMusic() {
	try {
		musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/m"),
		"audio/midi");
		musicPlayer.realize();
		// A loop count of −1 repeats the music without end.
		musicPlayer.setLoopCount(-1);
		// realize and prefetch load the MIDI data before start, so playback can begin at once.
		musicPlayer.prefetch();
		musicPlayer.start();
	} catch (Exception ex) {
		System.out.println(ex);
	}

}
/**
 * Releases the music player completely; startMusic creates a new one.
 */
public void stopMusic() {

	try {
		// The player is stopped, its resources freed and then closed, so it can't be restarted.
		musicPlayer.stop();
		musicPlayer.deallocate();
		musicPlayer.close();

	} catch (Exception ex) {
		System.out.println(ex);
	}
}
}
