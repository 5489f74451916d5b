/*
 * Runs one turn-based battle for a MIDP game: the owner calls update each frame, paint to draw,
 * and handleKey for key presses. The phase field drives everything: phase 0 loads resources one
 * step per frame, phase 1 lets each living hero in turn pick attack, item, skill or defend, and
 * phase 8 then plays the queued hero actions in order, each followed by the struck enemy's
 * reaction. Phase 9 plays each living enemy's attack and the hit hero's reaction, then control
 * returns to phase 1. Victory and defeat lead to phases 6 and 7, and a closing slide sets
 * finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static fields skillEffect, enemyAttacking and heroAttacking are shared by every instance, so
 * creating a new scene resets them for all of them.
 */
public final class BattleScene
{
	/**
	 * Set only by update, when the closing slide bars have both returned to x 0.
	 */
	public boolean finished; // 战斗结束，可以退出场景
	/**
	 * Set by initState and cleared when the opening slide finishes; handleKey ignores every key
	 * while it is true.
	 */
	public boolean inputBlocked; // 过场中屏蔽按键
	private Game2 game; // 游戏
	/**
	 * In random mode this is the bound passed to ImageUtil.random when drawing enemy template ids;
	 * the single-enemy constructor fixes it at 1.
	 */
	private byte enemyPoolId; // 随机怪物编号的上限
	/**
	 * Sizes enemies, enemyIds, aliveEnemyIndexes and rewardIds, which are all allocated together
	 * at load step 3.
	 */
	private byte enemyCount; //怪物数量
	public Monster[] enemies; // 敌人信息
	
	/**
	 * Indexes into Scene.enemies for each slot; filled only in random mode.
	 */
	private byte[] enemyIds; // 敌人的种类
	/**
	 * Only the first aliveEnemyCount entries are valid; gatherAliveEnemies rebuilds them in
	 * ascending slot order.
	 */
	private byte[] aliveEnemyIndexes; //存活的敌人的下标
	public byte aliveEnemyCount; //存活的敌人数量
    
    //角色信息
	public Hero[] heroes; // 角色信息
	/**
	 * Taken from Party.members at load step 2; entry i becomes heroes[i].slot, an index into
	 * game.heroes.
	 */
	public byte[] partyIds; // 队伍的角色编号
	public byte partySize; //队伍总计数量
	/**
	 * Indexes into heroes whose data.hp is above 0, in ascending order; only the first
	 * liveHeroCount entries are valid.
	 */
	public byte[] liveHeroIndexes; // 存活角色的下标
	public byte liveHeroCount; // 存活角色的数量

	private Image sceneImage; // 场景图片
	private Image uiSprites; // 界面文字
	/**
	 * Shared by the MP warning and the flee message; each one lasts 10 update calls, or ends at
	 * once on a key press for the MP warning.
	 */
	private byte tickCount; // 提示显示计时
	/**
	 * Runs from 0 to 5, one step per update call; paint fills loadStep * 10 - 2 pixels of the bar,
	 * so step 3 fills 28.
	 */
	private byte loadStep; //加载的事项
	public boolean won; // 战斗胜利
	public boolean lost; // 战斗失败

	/**
	 * handleKey has no case for phases 0, 8 and 9, so keys do nothing while loading or while
	 * actions play out.
	 */
	private byte phase;
	//0 场景加载
	//1 战斗开始的选项
	//2 选择敌人
	//3 道具列表
	//4 技能列表
	//6 胜利
	//7 失败
	//8 角色攻击，对战模式
	//9 怪物攻击，对战模式
	//10 选择使用道具的角色

	
	private final short boxWidth; //底部面板的大小
	/**
	 * The panel starts at y 100, so a height of 60 reaches the bottom of the 160-pixel screen.
	 */
	private final short boxHeight;
	/**
	 * A 50-pixel bar at x 39 spans 39 to 89, which centres it on the 128-pixel width.
	 */
	private byte barX; //进度条
	private short barY;

	/**
	 * paint uses entries 0 to 2 for three nested border lines, 3 for the panel fill and 4 for the
	 * highlighted row.
	 */
	public final int[] palette; // 公用调色的颜色
	/**
	 * Only its length is read: four menu rows, which also bounds menuCursor.
	 */
	private final byte[] menuOptions; //主菜单选项
	private byte menuCursor; //主菜单游标
	
	/**
	 * Top-left corner of the 64 by 72 target list used in phases 2 and 10.
	 */
	private final short panelX; // 目标选择框坐标
	private final short panelY;
 
	/**
	 * Text sits 10 pixels inside the box; rows are 20 pixels apart and the highlight starts 4
	 * pixels left of the text.
	 */
	private final short labelX; //目标指示坐标的偏移量
	private final short labelY;
	/**
	 * Scratch value shared by both sides; in phase 9 it keeps its previous value when the enemy's
	 * prevState is neither 1 nor 3.
	 */
	public int damage; // 伤害数值
	/**
	 * Position in liveHeroIndexes, not in heroes; the acting hero is
	 * heroes[liveHeroIndexes[heroIndex]].
	 */
	public byte heroIndex; //当前行动角色的下标
	/**
	 * First visible inventory row; the selected item is inventoryIndexes[listScroll + listCursor],
	 * with listCursor limited to the six visible rows.
	 */
	public byte listScroll; //选择物品时的滚动
	public byte listCursor; // 选中物品游标
	public byte itemStep;
	/**
	 * Same window scheme as the item list: the chosen skill is skillIds[skillScroll +
	 * skillCursor].
	 */
	public byte skillCursor; //技能游标
	public byte skillScroll; //技能偏移

	/**
	 * While true, update negates shakeX and shakeY every frame, so the background jumps between
	 * two opposite offsets.
	 */
	public boolean shaking; // 画面震动
	public boolean mpLacking; // MP不足,无法使用
	public boolean showEffect; // 是否显示效果
	/**
	 * Draws itemDigits with numberImageTwo at effectX, effectY, the same place as the effect
	 * frame.
	 */
	public boolean showOverlay; // 显示伤害数字
	public short effectX; // 效果坐标
	public short effectY;
	public short itemNumberTop;
	public byte itemDigitCount;
	public int[] itemDigits;
	public int itemValue;
	public Image effectImage; // 效果图片
	/**
	 * Picks the 32-pixel-wide column of effectImage that paint draws.
	 */
	public byte effectFrame;

	public short expGain; // 获得经验
	public short goldGain; // 获得金钱
	public byte[] rewardIds; // 奖励的ID
	public String[] messages; // 消息列表消息
	public byte messageCount; // 消息数目
	/**
	 * Advanced by confirm keys in handleKey; stage 3 lists the spoils and stage 4 steps through
	 * messages one at a time.
	 */
	public byte resultStage; // 胜利的步骤 0胜利，1经验，2金钱，3战利品，4升级
	
	/**
	 * Index into messages for stage 4; it stops at the last message so paint has something valid
	 * to draw during the closing slide.
	 */
	public byte messageIndex; // 当前显示的消息下标
	public boolean singleEnemyMode; // 单个怪物模式

	/**
	 * Each update moves x by 16 pixels; slideY2 starts 16 below slideY1, so the two bar sets
	 * interleave.
	 */
	public short slideX1; // 过场黑条坐标
	public short slideY1;
	public short slideX2;
	public short slideY2;
	/**
	 * Six bands, each a 16-pixel bar from each set placed 32 pixels apart, cover 192 pixels, more
	 * than the 160-pixel screen.
	 */
	public final byte maxRows; // 过场黑条的行数
	/**
	 * While either flag is set, update only moves the bars and returns, so the battle logic
	 * pauses.
	 */
	public boolean slidingIn; // 过场滑入
	public boolean slidingOut; // 过场滑出
	public boolean fleeing; // 逃跑
	/**
	 * 0 means success and starts the closing slide; 1 means failure and passes control to the next
	 * hero.
	 */
	public byte fleeResult; // 逃跑成功失败
	/**
	 * Used only by the single-enemy constructor and load step 3 in single mode.
	 */
	public byte enemyTemplateIndex; // 怪物的模板索引

	/**
	 * 128 minus the string's width, drawn with a left anchor, puts the loading text flush against
	 * the right edge.
	 */
	public int loadingTextX; //载入文字坐标
	public int loadingTextY;
	
	/**
	 * Phase 10 state: targetIds holds up to three heroes indexes filled by gatherUsableHeroes, and
	 * targetCursor picks one of the first targetCount.
	 */
	public byte targetCursor; //选中对象游标
	public byte targetCount; //对象的数量
	public byte[] targetIds; //可作为道具对象的角色下标
	/**
	 * Also used in phase 9 as the counter over aliveEnemyIndexes for whose turn it is.
	 */
	public byte targetIndex; //目标游标
	
	/**
	 * Loaded at load step 0 and cleared in releaseResources; being static, they are shared with
	 * any other scene.
	 */
	public static Image numberImageOne; //数字图片
	public static Image numberImageTwo; //数字图片
	
	/**
	 * Added to the background position only; the panels and sprites are not shifted.
	 */
	public byte shakeX; //画面震动的偏移
	public byte shakeY;
	private String imagePath; 
	public static Skill skillEffect; 
	/**
	 * Together with heroAttacking these mark whose animation update is waiting on; in phase 9
	 * heroAttacking means the hit hero's reaction is playing.
	 */
	public static boolean enemyAttacking; // 敌方行动中
	public static boolean heroAttacking; // 我方行动中
	
     //战斗场景
	public BattleScene(Game2 game, int templateId, byte[] partyData,
			String backgroundPath)
	{
		//设定各个长度
		boxWidth = 128;
		boxHeight = 60;
		barX = 39;
		barY = 90;

		//设定显示界面和进度条的颜色
		palette = new int[] 
		{
		7621708, 4995140, 14196852, 14737588, 13208913 };

		//主菜单的四个选项
		menuOptions = new byte[]{0, 1, 2, 3};
		
		panelX = 32;
		panelY = 44;
		
		labelX = (short) (panelX + 10);
		labelY = (short) (panelY + 10);
		messages = new String[4];

		maxRows = 6;

		// Both constructors measure the same string that paint draws in phase 0.
		loadingTextX = 128 - Scene2
				.stringWidth("\u52a0\u8f7d\u4e2d\u2026\u2026");
		loadingTextY = 130;

		targetIds = new byte[3];
		this.game = game;
		// In this constructor the template id is the random pool bound, and enemyTemplateIndex
		// stays 0.
		enemyPoolId = (byte) templateId;
		imagePath = new StringBuffer().append("/image/")
		.append(backgroundPath).toString();
		// skillEffect is static, so each new scene replaces it. Enemy skill damage reads its
		// effectY.
		skillEffect = new Skill(this.game);
		singleEnemyMode = false;
		// Resets the slide bars and the static turn flags, and blocks input until the opening
		// slide ends.
		initState();
	}

	/**
	 * Single-enemy form: the pool bound is fixed at 1 and templateId picks the one template copied
	 * at load step 3.
	 */
	public BattleScene(Game2 game, int templateId,
			byte[] partyData, String backgroundPath, boolean singleEnemy)
	{
		//各个长度，还有专门针对单个怪的处理
		boxWidth = 128;
		boxHeight = 60;
		barX = 39;
		barY = 90;
		palette = new int[]
		{ 7621708, 4995140, 14196852, 14737588, 13208913 };
		menuOptions = new byte[]
		{ 0,1,2,3};
		panelX = 32;
		panelY = 44;
		labelX = (short) (panelX + 10);
		labelY = (short) (panelY + 10);
		messages = new String[4];
		maxRows = 6;
		loadingTextX = 128 - Scene2
				.stringWidth("\u52a0\u8f7d\u4e2d\u2026\u2026");
		loadingTextY = 130;
		targetIds = new byte[3];
		this.game = game;
		enemyPoolId = 1;
		enemyTemplateIndex = (byte) templateId;
		imagePath = new StringBuffer().append("/image/")
				.append(backgroundPath).toString();
		// Replaces the shared static skillEffect, as the other constructor does.
		skillEffect = new Skill(this.game);
		singleEnemyMode = true;
		initState();
	}

	/*
	 * 绘制页面
	 */
	public final void paint(Graphics g)
	{
		// Any exception is printed and the rest of the frame is skipped instead of propagating to
		// the caller.
		try
		{
			// Resets the clip to the full 128 by 160 screen so an earlier clip does not hide the
			// scene.
			g.setClip(0, 0, 128, 160);
			if (phase == 0)
			{
				g.setColor(0);
				g.fillRect(0, 0, 128, 160);
				g.setColor(16777215);
				g.drawRect(barX, barY, 50, 12);
				g.setColor(9604750);
				g.fillRect(barX + 1, barY + 1, 49, 11);
				g.setColor(16711680);
				// At loadStep 5 the red fill is 48 pixels, which fills the 49-pixel interior apart
				// from one column.
				g.fillRect(barX + 1, barY + 1, loadStep * 10 - 2, 11);
				g.setColor(16777215);
				g.drawString("\u52a0\u8f7d\u4e2d\u2026\u2026", loadingTextX,
						loadingTextY, 20);
			} else
			{
				// Anchor 20 is TOP|LEFT; the shake offsets move only this image.
				g.drawImage(sceneImage, 0 + shakeX, 0 + shakeY, 20);
				g.setColor(palette[0]);
				g.drawRect(0, 100, boxWidth, boxHeight);
				g.setColor(palette[1]);
				g.drawRect(1, 101, boxWidth - 2, boxHeight - 2);
				g.setColor(palette[2]);
				g.drawRect(2, 102, boxWidth - 4, boxHeight - 4);
				g.setColor(palette[3]);
				g.fillRect(3, 103, boxWidth - 5, boxHeight - 5);
				g.setColor(palette[2]);
				// Two vertical lines split the menu column, which ends before x 48, from the
				// sprite area.
				g.drawLine(48, 101, 48, 100 + boxHeight);
				g.setColor(palette[1]);
				g.drawLine(47, 101, 47, 100 + boxHeight);
				for (int i = 0; i < menuOptions.length; i++)
				{
					// Rows are 14 pixels apart but 16 tall, so each row overlaps the next by 2
					// pixels; the plain icons come from column 0 of the sheet.
					ImageUtil.drawRegion(g, 10, 102 + i * 14, 32, 16, 0, i * 16, uiSprites);
				}
				// The selected row is redrawn on top using the highlighted icon at column 32 of
				// the sheet.
				ImageUtil.drawRegion(g, 10, 102 + menuCursor * 14, 32, 16, 32,
						menuCursor * 16, uiSprites);

				// heroes is set at load step 2 and enemies at step 3; these checks guard the loops
				// against null.
				if (heroes != null)
				{
					for (int i = 0; i < heroes.length; i++)
					{
						heroes[i].paint(g);
					}
				}
				if (enemies != null)
				{
					for (int i = 0; i < enemies.length; i++)
					{
						enemies[i].paint(g);
					}
				}
			}
			switch (phase)
			{
			case 2:
				g.setColor(palette[0]);
				g.drawRect(panelX, panelY, 64, 72);
				g.setColor(palette[1]);
				g.drawRect(panelX + 1, panelY + 1, 62, 70);
				g.setColor(palette[2]);
				g.drawRect(panelX + 2, panelY + 2, 60, 68);
				g.setColor(palette[3]);
				g.fillRect(panelX + 3, panelY + 3, 59, 67);

				g.setColor(palette[4]);
				// The highlight moves 20 pixels per row, following targetIndex.
				g.fillRect(labelX - 4, labelY + targetIndex * 20, 52, 20);

				g.setColor(0);
				// Row i names enemies[aliveEnemyIndexes[i]], which is why handleKey maps
				// targetIndex through aliveEnemyIndexes.
				for (int i = 0; i < aliveEnemyCount; i++)
				{
					g.drawString(
							enemies[aliveEnemyIndexes[i]].displayName,
							labelX, labelY + i * 20, 20);
				}
				break;
			case 3:
				g.setColor(palette[0]);
				g.drawRect(0, 8, 128, 144);
				g.drawRect(0, 128, 128, 32);
				g.setColor(palette[1]);
				g.drawRect(1, 9, 126, 142);
				g.drawRect(1, 129, 126, 30);
				g.setColor(palette[2]);
				g.drawRect(2, 10, 124, 140);
				g.drawRect(2, 130, 124, 28);
				g.setColor(palette[3]);
				g.fillRect(3, 11, 123, 139);
				g.fillRect(3, 131, 123, 27);
				if (game.inventoryCount > 0)
				{
					g.setColor(palette[4]);
					g.fillRect(8, 16 + listCursor * 20, 112, 20);
					g.setColor(0);
					// With more than six items, only the six-row window starting at listScroll is
					// drawn.
					if (game.inventoryCount > 6)
					{
						for (int i = 0; i < 6; i++)
						{
							g.drawString(
									game.items[game.inventoryIndexes[listScroll
											+ i]].label, 8, 16 + i * 20,
									20);
							g.drawString(String
									.valueOf(game.items[game.inventoryIndexes[listScroll
											+ i]].count),
									104, 16 + i * 20, 20);
						}
					} else
					{
						for (int i = 0; i < game.inventoryCount; i++)
						{
							g.drawString(
									game.items[game.inventoryIndexes[listScroll
											+ i]].label, 8, 16 + i * 20,
									20);
							g.drawString(String
									.valueOf(game.items[game.inventoryIndexes[listScroll
											+ i]].count),
									104, 16 + i * 20, 20);
						}
					}
					// The bottom box shows the description of the item under the cursor.
					g.drawString(
							game.items[game.inventoryIndexes[listScroll
									+ listCursor]].description, 8,
							136, 20);
				}
				break;
			case 4:
				g.setColor(palette[0]);
				g.drawRect(0, 8, 128, 144);
				g.drawRect(0, 128, 128, 32);
				g.setColor(palette[1]);
				g.drawRect(1, 9, 126, 142);
				g.drawRect(1, 129, 126, 30);
				g.setColor(palette[2]);
				g.drawRect(2, 10, 124, 140);
				g.drawRect(2, 130, 124, 28);
				g.setColor(palette[3]);
				g.fillRect(3, 11, 123, 139);
				g.fillRect(3, 131, 123, 27);
				// Uses the acting hero's own skill list and count.
				if (heroes[liveHeroIndexes[heroIndex]].data.skillCount > 0)
				{
					g.setColor(palette[4]);
					g.fillRect(8, 16 + skillCursor * 20, 112, 20);
					g.setColor(0);
					if (heroes[liveHeroIndexes[heroIndex]].data.skillCount > 6)
					{
						for (int i = 0; i < 6; i++)
						{
							g.drawString(
									game.skillTable[heroes[liveHeroIndexes[heroIndex]].data.skillIds[skillScroll + i]].name,
									8, 16 + i * 20, 20);
							g.drawString(
									String.valueOf(game.skillTable[heroes[liveHeroIndexes[heroIndex]].data.skillIds[skillScroll + i]].mpCost),
									104, 16 + i * 20, 20);
						}
					} else
					{
						// With six or fewer skills, handleKey keeps skillScroll at 0, so
						// skillIds[i] matches the row being drawn.
						for (int i = 0; i < heroes[liveHeroIndexes[heroIndex]].data.skillCount; i++)
						{
							g.drawString(
									game.skillTable[
									          heroes[liveHeroIndexes[heroIndex]].data.skillIds[i]
									          ].name, 8, 16 + i * 20, 20);
							g.drawString(
									String.valueOf(game.skillTable[heroes[liveHeroIndexes[heroIndex]].data.skillIds[i]].mpCost),
									104, 16 + i * 20, 20);
						}
					}
					// The description is read at skillScroll + skillCursor, the same index the
					// confirm key uses.
					g.drawString(
							game.skillTable[heroes[liveHeroIndexes[heroIndex]].data.skillIds[skillScroll
									+ skillCursor]].description, 8, 136, 20);
				}
				break;
			case 6:
				switch (resultStage)
				{
				case 0:
					ImageUtil.drawMessage(g, "\u6218\u6597\u80dc\u5229", 0, 0);
					break;
				case 1:
					ImageUtil.drawMessage(
							g,
							new StringBuffer()
									.append("\u7ecf\u9a8c\u503c:  ")
									.append(expGain).toString(), 0, 0);
					break;
				case 2:
					ImageUtil.drawMessage(
							g,
							new StringBuffer()
									.append("\u91d1\u94b1:  ")
									.append(goldGain).toString(), 0, 0);
					break;
				case 3:
					g.setColor(palette[0]);
					g.drawRect(0, 8, 128, 144);
					g.setColor(palette[1]);
					g.drawRect(1, 9, 126, 142);
					g.setColor(palette[2]);
					g.drawRect(2, 10, 124, 140);
					g.setColor(palette[3]);
					g.fillRect(3, 11, 123, 139);
					g.setColor(0);
					// Anchor 17 is TOP|HCENTER, so the title and the drop names are centred on x
					// 64.
					g.drawString("\u6218\u5229\u54c1", 64, 18, 17);
					for (int i = 0; i < messageCount; i++)
					{
						g.drawString(messages[i], 64, 38 + i * 20,
								17);
					}
					break;
				case 4:
					// Stage 4 shows one level-up message at a time, chosen by messageIndex.
					ImageUtil.drawMessage(g, messages[messageIndex],
							0, 0);
					break;
				}
				break;
			case 7:
				ImageUtil.drawMessage(g, "\u6218\u6597\u5931\u8d25", 0, 0);
				break;
			case 10:
				g.setColor(palette[0]);
				g.drawRect(panelX, panelY, 64, 72);
				g.setColor(palette[1]);
				g.drawRect(panelX + 1, panelY + 1, 62, 70);
				g.setColor(palette[2]);
				g.drawRect(panelX + 2, panelY + 2, 60, 68);
				g.setColor(palette[3]);
				g.fillRect(panelX + 3, panelY + 3, 59, 67);

				g.setColor(palette[4]);
				g.fillRect(labelX - 4, labelY + targetCursor * 20, 52, 20);

				g.setColor(0);
				for (int i = 0; i < targetCount; i++)
				{
					// Lists heroes names through targetIds, so row targetCursor matches
					// targetIds[targetCursor].
					g.drawString(heroes[targetIds[i]].data.name, labelX,
							labelY + i * 20, 20);
				}
			}
			// These overlays are drawn after the phase content so they sit on top of it.
			if (mpLacking)
			{
				ImageUtil.drawMessage(g,
						"MP\u4e0d\u8db3,\u65e0\u6cd5\u4f7f\u7528", 0,
						0);
			}
			if (fleeing)
			{
				switch (fleeResult)
				{
				case 0:
					ImageUtil.drawMessage(g, "\u9003\u8dd1\u6210\u529f", 0,
							0);
					break;
				case 1:
					ImageUtil.drawMessage(g, "\u9003\u8dd1\u5931\u8d25", 0,
							0);
					break;
				}
			}
			if (showEffect)
			{
				ImageUtil.drawRegion(g, effectX, effectY, 32, 32, effectFrame
						* 32, 0, effectImage);
			}
			if (showOverlay)
			{
				ImageUtil.drawNumber(g, effectX, effectY, itemDigitCount,
						itemDigits, numberImageTwo, false);
			}
			// The slide bars are drawn last and cover everything, including the overlays.
			if (slidingIn || slidingOut)
			{
				g.setColor(0);
				for (int i = 0; i < maxRows; i++)
				{
					g.fillRect(slideX1, slideY1 + i * 32, 128, 16);
					g.fillRect(slideX2, slideY2 + i * 32, 128, 16);
				}
			}
		} catch (Exception ex)
		{
			System.out.println(new StringBuffer().append("绘制战斗失败")
					.append(ex.toString()).toString());
		}
	}

	public final void update()
	{
		// As in paint, an exception is only printed and this frame's update is abandoned.
		try
		{
			//胜利或者失败
			if (won)
			{
				phase = 6;
			} else
				if (lost)
				{
					lost = false;
					phase = 7;
				}
			//震动
			if (shaking)
			{
				shakeX = (byte) (-shakeX);
				shakeY = (byte) (-shakeY);
			}
			//显示的文本时间超过时，设为false
			if (mpLacking)
			{
				tickCount++;
				if (tickCount >= 10)
				{
					tickCount = 0;
					mpLacking = false;
				}
			}
			//是否逃跑
			if (fleeing)
			{
				tickCount++;
				if (tickCount >= 10)
				{
					tickCount = 0;
					fleeing = false;
					switch (fleeResult)
					{
					case 0:
						slidingOut = true;
						return;
					case 1: //逃跑失败
						// A failed flee uses up this hero's turn: its state is reset and the next
						// hero's queued action starts, as in the phase 8 hand-off.
						heroes[liveHeroIndexes[heroIndex]].state = 0;
						if (heroIndex < liveHeroCount - 1) //下一个角色
						{
							heroIndex++; //由游标加1
							heroes[liveHeroIndexes[heroIndex]].state = heroes[liveHeroIndexes[heroIndex]].action;
							phase = heroes[liveHeroIndexes[heroIndex]].nextPhase;
							heroAttacking = true;
							return;
						} else
						{ //所有角色的攻击环节结束
							// After the last hero, the lists are rebuilt and the enemy round
							// starts with the first living enemy in state 5, or the battle is won.
							gatherLivingHeroes(); //整理队伍
							gatherAliveEnemies(); //整理存活的敌人
							if (aliveEnemyCount > 0)
							{
								heroes[liveHeroIndexes[heroIndex]].target = aliveEnemyIndexes[0];
								targetIndex = 0;
								heroIndex = 0;
								heroAttacking = false;
								enemyAttacking = true;
								enemies[aliveEnemyIndexes[targetIndex]].state = 5;
								phase = 9;
								return;
							}
							won = true;
							return;
						}
					}
				}
				// While the flee message shows, nothing else in update runs.
				return;
			} 
			
			//过场滑入
			if (slidingIn)
			{
				// The bars move 16 pixels apart each frame, so going from 0 to plus and minus 128
				// takes 8 frames.
				if (slideX2 < 128)
				{
					slideX2 += 16;
				}
				if (slideX1 > -128)
				{
					slideX1 -= 16;
				}
				if (slideX1 <= -128 && slideX2 >= 128)
				{
					slidingIn = false;
					inputBlocked = false;
				}
				return;
			} 

			if (slidingOut)
			{
				// The closing slide reverses the opening one, bringing both sets back to x 0 in 8
				// frames.
				if (slideX1 < 0)
				{
					slideX1 += 16;
				}
				if (slideX2 > 0)
				{
					slideX2 -= 16;
				}
				if (slideX1 >= 0 && slideX2 <= 0)
				{
					finished = true;
					// Phase 7 is defeat; any other phase, including a successful flee, revives
					// each joined hero at 0 HP or below with 1 HP.
					if (7 == phase) //失败
					{
						game.gameOver = true;
					} else
					{
						for (int i = 0; i < game.heroes.length; i++)
						{
							if (game.heroes[i].joined == 1
									&& game.heroes[i].hp <= 0)
							{
								game.heroes[i].hp = 1;
							}
						}
					}
				}
				return;
			}
			//根据界面的状态进入
			switch (phase)
			{
			// Each update performs one load step and then sleeps 100 ms, so loading blocks the
			// calling thread for about half a second.
			case 0: //分步加载资源
				// Checked before loading, so step 5 only starts the opening slide; none of the
				// branches below match, and loadStep still advances.
				if (5 == loadStep)
				{
					slidingIn = true;
					phase = 1;
					menuCursor = 0;
				}
				if (0 == loadStep)
				{
					uiSprites = ImageUtil.loadImage("/image/fight_s.png");
					numberImageOne = ImageUtil.loadImage("/image/number_1.png");
					numberImageTwo = ImageUtil.loadImage("/image/number_2.png");
				} else
					if (1 == loadStep)
					{
						sceneImage = ImageUtil.loadImage(imagePath);
					} else
						if (2 == loadStep)
						{
							// refreshParty is called before the static Party.members and
							// Party.size are read.
							game.refreshParty();
							System.out.println(new StringBuffer()
									.append("\u5f53\u524d\u53c2\u6218\u4eba\u6570: ")
									.append(Party.size).toString());
							partyIds = Party.members;
							partySize = Party.size;
							heroes = new Hero[partySize];
							for (int i = 0; i < partySize; i++)
							{
								heroes[i] = new Hero(game);
								heroes[i].slot = partyIds[i];
								heroes[i].index = (byte) i;
								// data refers to the game's own record, so HP, MP and exp changes
								// made during battle remain after the scene ends.
								heroes[i].data = game.heroes[heroes[i].slot];
							}
							liveHeroIndexes = new byte[partySize];
							gatherLivingHeroes();
							// State 7 is the value given to whichever hero is currently choosing
							// in the menu.
							heroes[liveHeroIndexes[0]].state = 7;
						} else
							if (3 == loadStep)
							{
								// Single mode copies every stat from the one template and places
								// the enemy at a fixed position, 72, 20.
								if (singleEnemyMode)
								{
									enemyCount = 1;
									enemyIds = new byte[1];
									aliveEnemyIndexes = new byte[1];
									rewardIds = new byte[1];
									enemies = new Monster[enemyCount];
									enemies[0] = new Monster(game);
									enemies[0].alive = true;
									enemies[0].slotIndex = 0;
									enemies[0].hp = Scene.enemies[enemyTemplateIndex].hp;
									enemies[0].attack = Scene.enemies[enemyTemplateIndex].attack;
									enemies[0].defense = Scene.enemies[enemyTemplateIndex].defense;
									enemies[0].skillId = Scene.enemies[enemyTemplateIndex].skillId;
									enemies[0].displayName = Scene.enemies[enemyTemplateIndex].displayName;
									enemies[0].moneyGain = Scene.enemies[enemyTemplateIndex].moneyGain;
									enemies[0].expGain = Scene.enemies[enemyTemplateIndex].expGain;
									enemies[0].sprite = Scene.enemies[enemyTemplateIndex].sprite;
									enemies[0].frameWidth = Scene.enemies[enemyTemplateIndex].frameWidth;
									enemies[0].frameHeight = Scene.enemies[enemyTemplateIndex].frameHeight;
									enemies[0].dropId = Scene.enemies[enemyTemplateIndex].dropId;
									enemies[0].x = 72;
									enemies[0].y = 20;
								} else
								{
									// The enemy count comes from ImageUtil.random(3) + 1, and
									// every per-enemy array is sized by it.
									enemyCount = (byte) (ImageUtil.random(3) + 1);
									System.out.println(new StringBuffer()
											.append("\u654c\u4eba\u6570\u76ee\uff1a ")
											.append(enemyCount).toString());
									enemyIds = new byte[enemyCount];
									aliveEnemyIndexes = new byte[enemyCount];
									rewardIds = new byte[enemyCount];
									enemies = new Monster[enemyCount];
									for (int i = 0; i < enemyCount; i++)
									{
										enemies[i] = new Monster(game);
										//随机选出可以出场的怪物
										do
										{
											// Slots draw independently, so the same template can
											// appear more than once; a draw is repeated until the
											// template's spawnable is non-zero.
											enemyIds[i] = (byte) ImageUtil.random(enemyPoolId);
											System.out.println(new StringBuffer()
													.append("\u654c\u4ebaId\uff1a ")
													.append(enemyIds[i]).toString());
										} while (Scene.enemies[enemyIds[i]].spawnable == 0);
										enemies[i].alive = true;
										enemies[i].slotIndex = (byte) i;
										enemies[i].hp = Scene.enemies[enemyIds[i]].hp;
										enemies[i].attack = Scene.enemies[enemyIds[i]].attack;
										enemies[i].defense = Scene.enemies[enemyIds[i]].defense;
										enemies[i].skillId = Scene.enemies[enemyIds[i]].skillId;
										enemies[i].displayName = Scene.enemies[enemyIds[i]].displayName;
										enemies[i].moneyGain = Scene.enemies[enemyIds[i]].moneyGain;
										enemies[i].expGain = Scene.enemies[enemyIds[i]].expGain;
										enemies[i].sprite = Scene.enemies[enemyIds[i]].sprite;
										enemies[i].dropId = Scene.enemies[enemyIds[i]].dropId;
										enemies[i].frameWidth = Scene.enemies[enemyIds[i]].frameWidth;
										enemies[i].frameHeight = Scene.enemies[enemyIds[i]].frameHeight;
										// Screen position comes from the slot number through
										// Monster's slot tables.
										enemies[i].x = Monster.SLOT_X[enemies[i].slotIndex];
										enemies[i].y = Monster.SLOT_Y[enemies[i].slotIndex];
									}
								}
							}
				loadStep++;
				Thread.sleep(100L);
				return;
			case 1:
				return;
			// Phase 8 alternates two waits: the acting hero's animation while heroAttacking is
			// true, then its target's reaction while enemyAttacking is true.
			case 8:
				if (heroAttacking)
				{
					//角色的执行状态
					if (heroes[liveHeroIndexes[heroIndex]]
							.step() == 1)
					{
						// When the hero's step returns 1, lastState decides what follows: 1 or 3
						// deal damage and wait on the enemy's reaction, and 4 moves straight on to
						// the next hero.
						switch (heroes[liveHeroIndexes[heroIndex]].lastState)
						{
						case 1: //单体伤害
							// Physical damage is the hero's attack minus the target's defense,
							// with a floor of 1. For example, attack 12 against defense 15
							// gives -3, which becomes 1.
							damage = heroes[liveHeroIndexes[heroIndex]].data.attack
									- enemies[heroes[liveHeroIndexes[heroIndex]].target].defense;
							enemies[heroes[liveHeroIndexes[heroIndex]].target].damage = damage;
							if (enemies[heroes[liveHeroIndexes[heroIndex]].target].damage < 1)
							{
								enemies[heroes[liveHeroIndexes[heroIndex]].target].damage = 1;
							}
							enemies[heroes[liveHeroIndexes[heroIndex]].target].state = 2;
							heroAttacking = false;
							enemyAttacking = true;
							return;
						case 3: //技能攻击
							// Skill damage is magicAttack plus the power of the skill the hero chose
							// (its skillIndex) minus the target's defense, with a floor of 1.
							damage = heroes[liveHeroIndexes[heroIndex]].data.magicAttack
									+ game.skillTable[heroes[liveHeroIndexes[heroIndex]].skillIndex].effectY
									- enemies[heroes[liveHeroIndexes[heroIndex]].target].defense;
							enemies[heroes[liveHeroIndexes[heroIndex]].target].damage = damage;
							if (enemies[heroes[liveHeroIndexes[heroIndex]].target].damage < 1)
							{
								enemies[heroes[liveHeroIndexes[heroIndex]].target].damage = 1;
							}
							enemies[heroes[liveHeroIndexes[heroIndex]].target].state = 2;
							heroAttacking = false;
							enemyAttacking = true;
							return;
						case 4: 
							if (heroIndex < liveHeroCount - 1) //还有下一个角色
							{
								heroIndex++; //由游标来控制处理
								// If an earlier hero already killed this hero's chosen target, the
								// target switches to the first living enemy, or the battle is won
								// when none remains.
								if (!enemies[heroes[liveHeroIndexes[heroIndex]].target].alive) //这个敌人已经死亡
								{
									gatherAliveEnemies(); //整理
									if (aliveEnemyCount <= 0) //已经没有敌人了，闯关成功
									{
										won = true;
										return;
									}
									heroes[liveHeroIndexes[heroIndex]].target = aliveEnemyIndexes[0];
								}
								System.out
										.println(new StringBuffer()
												.append("\u5f53\u524d\u653b\u51fb\u654c\u4eba\uff1a ")
												.append(heroes[liveHeroIndexes[heroIndex]].target)
												.toString());
								// The next hero's queued action becomes its state, and phase takes
								// the nextPhase recorded when it was chosen.
								heroes[liveHeroIndexes[heroIndex]].state = heroes[liveHeroIndexes[heroIndex]].action;
								phase = heroes[liveHeroIndexes[heroIndex]].nextPhase;
								heroAttacking = true;
								return;
							} else //角色攻击的环节
							{
								gatherLivingHeroes();//整理角色
								gatherAliveEnemies();//整理敌人
								if (aliveEnemyCount > 0) //敌人还有人
								{
									// This sets the target of the hero at the old heroIndex before
									// heroIndex is reset to 0.
									heroes[liveHeroIndexes[heroIndex]].target = aliveEnemyIndexes[0];
									targetIndex = 0;
									heroIndex = 0;
									heroAttacking = false;
									enemyAttacking = true;
									// State 5 starts the first enemy's attack; later enemies are
									// started with state 6.
									enemies[aliveEnemyIndexes[targetIndex]].state = 5;
									phase = 9;
									return;
								}
								won = true;
								return;
							}
						}
					}
					return;
				}
				// The target enemy's reaction has finished, so control moves to the next hero,
				// with the same retarget and end-of-round handling as the lastState 4 branch.
				if (enemyAttacking
						&& enemies[heroes[liveHeroIndexes[heroIndex]].target]
								.step() == 1)
				{
					//回到角色攻击的环节
					enemyAttacking = false;
					if (heroIndex < liveHeroCount - 1)
					{
						heroIndex += 1;
						if (!enemies[heroes[liveHeroIndexes[heroIndex]].target].alive)
						{
							gatherAliveEnemies();
							if (aliveEnemyCount <= 0)
							{
								won = true;
								return;
							}
							heroes[liveHeroIndexes[heroIndex]].target = aliveEnemyIndexes[0];
						}
						System.out.println(new StringBuffer()
								.append("\u5f53\u524d\u653b\u51fb\u654c\u4eba\uff1a ")
								.append(heroes[liveHeroIndexes[heroIndex]].target)
								.toString());
						heroes[liveHeroIndexes[heroIndex]].state = heroes[liveHeroIndexes[heroIndex]].action;
						phase = heroes[liveHeroIndexes[heroIndex]].nextPhase;
						heroAttacking = true;
						return;
					}
					gatherLivingHeroes();
					gatherAliveEnemies();
					if (aliveEnemyCount > 0)
					{
						//重新设定角色攻击
						heroes[liveHeroIndexes[heroIndex]].target = aliveEnemyIndexes[0];
						targetIndex = 0;
						heroIndex = 0;
						heroAttacking = false;
						enemyAttacking = true;
						enemies[aliveEnemyIndexes[targetIndex]].state = 5;
						phase = 9;
						return;
					}
					won = true;
					return;
				}
				return;
			// Enemies act in aliveEnemyIndexes order, with targetIndex as the counter; each
			// enemy's areaIndex names the heroes entry it hits.
			case 9:
				if (enemyAttacking)//怪物攻击
				{	
					if (enemies[aliveEnemyIndexes[targetIndex]].step() == 1)
					{
						//当前的攻击模式
						switch (enemies[aliveEnemyIndexes[targetIndex]].prevState) 
						{
						case 1://怪物攻击，普通攻击
							// Enemy damage is the enemy's attack minus the hero's defense, or
							// attack plus skillEffect.effectY minus magicDefense for the skill form.
							// For any other prevState, damage keeps whatever value it had before
							// the floor of 1 is applied.
							damage = enemies[aliveEnemyIndexes[targetIndex]].attack
									- heroes[enemies[aliveEnemyIndexes[targetIndex]].areaIndex].data.defense;
									
							break;
						case 3://怪物攻击，技能的模式
							damage = enemies[aliveEnemyIndexes[targetIndex]].attack
									+ skillEffect.effectY
									- heroes[enemies[aliveEnemyIndexes[targetIndex]].areaIndex].data.magicDefense;
									
									
							break;
						}
						// Both forms have a floor of 1: attack 7 against defense 9 gives -2, which
						// becomes 1.
						if (damage <= 0)
						{
							damage = 1;
						}
						heroes[enemies[aliveEnemyIndexes[targetIndex]].areaIndex].damage = damage;
						
						// State 2 plays the hit reaction; heroAttacking is then set so the next
						// frames wait on that hero's step.
						heroes[enemies[aliveEnemyIndexes[targetIndex]].areaIndex].state = 2;
						
						enemyAttacking = false;
						heroAttacking = true;
					}

				} else 
				{	
					if (heroAttacking)
					{	
						if (heroes[enemies[aliveEnemyIndexes[targetIndex]].areaIndex]
								.step() == 1)
						{
							heroAttacking = false;
							//还有下一个的怪存活
							if (targetIndex < aliveEnemyCount - 1)
							{
								targetIndex += 1;
								// If the hero the next enemy aims at is in state 6, it is
								// retargeted to the first living hero; with none left the battle
								// is lost and the break ends this update.
								if (heroes[enemies[aliveEnemyIndexes[targetIndex]].areaIndex].state == 6)
								{
									gatherLivingHeroes();
									if (liveHeroCount <= 0)
									{
										lost = true;
										break;
									}
									enemies[aliveEnemyIndexes[targetIndex]].areaIndex = liveHeroIndexes[0];
								}
								enemies[aliveEnemyIndexes[targetIndex]].state = 6;
								enemyAttacking = true;
								return;
							}
							// The enemy round is over. Control returns to the main menu for the
							// first living hero, or the battle is lost when none lives.
							gatherLivingHeroes();
							if (liveHeroCount <= 0)
							{
								lost = true;
							}
							targetIndex = 0;
							heroIndex = 0;
							if (!lost)
							{
								// The first living hero gets state 7 and the menu cursor resets,
								// starting a new round of choices.
								heroes[liveHeroIndexes[heroIndex]].state = 7;
							}
							heroAttacking = false;
							enemyAttacking = false;
							phase = 1;
							menuCursor = 0;
						}
					}
				}
			}
		} catch (Exception ex)
		{
			System.out.println(new StringBuffer().append("更新战斗失败")
					.append(ex.toString()).toString());
		}
	}

	//重置过场与行动状态
	private void initState()
	{
		slidingIn = false;
		slidingOut = false;
		heroAttacking = false;
		enemyAttacking = false;
		slideX1 = 0;
		slideY1 = 0;
		slideX2 = 0;
		// The 16-pixel offset makes the second bar set fill the gaps between the first set's bars.
		slideY2 = 16;
		inputBlocked = true;
	}

	public final void releaseResources()
	{
		
		// Stops the game's music before the scene's own references are dropped.
		game.music.stop();
		for (int i = 0; i < enemies.length; i++)
		{
			enemies[i].releaseSprite();
			enemies[i] = null;
		}
		enemies = null;

		aliveEnemyIndexes = null;
		enemyIds = null;
		sceneImage = null;

		// The dialog is released only for a single-enemy battle that ended in game over, and this
		// must happen before game is set to null below.
		if ((singleEnemyMode) && (game.gameOver))
		{
			game.dialog.release();
			game.dialog = null;
			singleEnemyMode = false;
		}
		// After this, update, paint and handleKey would fail on null fields, so the scene cannot
		// be used again.
		game = null;
		uiSprites = null;
		// These images are static, so clearing them here affects every scene.
		numberImageOne = null;
		numberImageTwo = null;

		partyIds = null;
		for (int i = 0; i < heroes.length; i++)
		{
			heroes[i].release();
			heroes[i] = null;
		}
		heroes = null;
		liveHeroIndexes = null;
		System.out.println("场景页面的资源释放");
		// Requests a collection right after dropping the large images and sprites.
		System.gc();
	}

	/**
	 * 按键处理：1 主菜单，2 选择敌人，3 道具列表，4 技能列表，6 胜利结算，7 战斗失败，10 选择道具对象
	 */
	public final void handleKey(int event)
	{
		// Keys are ignored while the opening slide is running.
		if (this.inputBlocked)
		{
			return;
		}
		// Any key while the MP warning shows only dismisses it.
		if (this.mpLacking)
		{
			this.tickCount = 0;
			this.mpLacking = false;
			return;
		}
		switch (this.phase)
		{
		case 1:
			switch (event)
			{
			// Keys 56 and 50 are Canvas KEY_NUM8 and KEY_NUM2; down wraps from the last row to 0
			// and up from 0 to the last row.
			case -2:
			case 56:
				this.menuCursor = (byte) (this.menuCursor + 1);
				if (this.menuCursor > this.menuOptions.length - 1)
				{
					this.menuCursor = 0;
				}
				break;
			case -1:
			case 50:
				this.menuCursor = (byte) (this.menuCursor - 1);
				if (this.menuCursor < 0)
				{
					this.menuCursor = (byte) (this.menuOptions.length - 1);
				}
				break;
			// Key 53 is Canvas KEY_NUM5; the three keys in this group act as confirm throughout
			// handleKey.
			case -6:
			case -5:
			case 53:
				switch (this.menuCursor)
				{
				// Attack opens the enemy list; returnPhase 1 makes the back key return to the
				// menu.
				case 0: //攻击
					gatherAliveEnemies();
					targetIndex = 0;
					phase = 2;
					heroes[liveHeroIndexes[heroIndex]].returnPhase = 1;
					break;
				case 1: //道具
					// Fills the inventory list that phase 3 reads before it is shown; the cursor
					// and scroll start at the top.
					game.filterItems(5,
							true);
					listCursor = 0;
					listScroll = 0;
					phase = 3;
					heroes[liveHeroIndexes[heroIndex]].returnPhase = 1;
					break;
				case 2: //技能
					skillCursor = 0;
					skillScroll = 0;
					phase = 4;
					heroes[liveHeroIndexes[heroIndex]].returnPhase = 1;
					break;
				// Defend queues action 10 with no target.
				case 3: //防御
					heroes[liveHeroIndexes[heroIndex]].returnPhase = 1;
					heroes[liveHeroIndexes[heroIndex]].nextPhase = 8;
					heroes[liveHeroIndexes[heroIndex]].action = 10;
					heroes[liveHeroIndexes[heroIndex]].state = 0;
					// Each living hero chooses in turn; after the last choice heroIndex returns to
					// 0, the first hero's queued action becomes its state, and phase 8 starts
					// playing the actions.
					if (heroIndex < liveHeroCount - 1)
					{
						heroIndex += 1; //移动光标，由下一个角色进行操作
						heroes[liveHeroIndexes[heroIndex]].state = 7;
						phase = 1;
						menuCursor = 0;
						return;
					}
					heroIndex = 0;
					heroes[liveHeroIndexes[heroIndex]].state = heroes[liveHeroIndexes[heroIndex]].action;
					phase = heroes[liveHeroIndexes[heroIndex]].nextPhase;
					// Only the defend branch rebuilds the living list at this point.
					gatherLivingHeroes();
					heroAttacking = true;
				}
				break;
			}
			break;
		case 2:
			switch (event)
			{
			case -2:
			case 56:
				this.targetIndex = (byte) (this.targetIndex + 1);
				if (this.targetIndex > this.aliveEnemyCount - 1)
				{
					this.targetIndex = 0;
				}
				break;
			case -1:
			case 50:
				this.targetIndex = (byte) (this.targetIndex - 1);
				if (this.targetIndex < 0)
				{
					this.targetIndex = (byte) (this.aliveEnemyCount - 1);
				}
				break;
			case -7:
				phase = heroes[liveHeroIndexes[heroIndex]].returnPhase;
				break;
			case -6:
			case -5:
			case 53:
				// menuCursor still records which menu row led here: 0 for a plain attack, 2 for a
				// skill.
				switch (this.menuCursor)
				{
				case 0:
					// The highlighted row maps to an enemies index through aliveEnemyIndexes,
					// matching the order paint lists them in.
					heroes[liveHeroIndexes[heroIndex]].target = aliveEnemyIndexes[targetIndex];
					heroes[liveHeroIndexes[heroIndex]].action = 1;
					heroes[liveHeroIndexes[heroIndex]].state = 0;
					heroes[liveHeroIndexes[heroIndex]].nextPhase = 8;
					if (heroIndex < liveHeroCount - 1)
					{
						heroIndex += 1;
						heroes[liveHeroIndexes[heroIndex]].state = 7;
						phase = 1;
						menuCursor = 0;
						return;
					}
					heroIndex = 0;
					heroes[liveHeroIndexes[heroIndex]].state = heroes[liveHeroIndexes[heroIndex]].action;
					phase = heroes[liveHeroIndexes[heroIndex]].nextPhase;
					heroAttacking = true;
					break;
				case 2:
					heroes[liveHeroIndexes[heroIndex]].target = aliveEnemyIndexes[targetIndex];
					// Action 3 plays a skill; the skill id was already stored in skillIndex in
					// phase 4.
					heroes[liveHeroIndexes[heroIndex]].action = 3;
					heroes[liveHeroIndexes[heroIndex]].state = 0;
					heroes[liveHeroIndexes[heroIndex]].nextPhase = 8;
					if (heroIndex < liveHeroCount - 1)
					{
						heroIndex += 1;
						heroes[liveHeroIndexes[heroIndex]].state = 7;
						phase = 1;
						menuCursor = 0;
						return;
					}
					heroIndex = 0;
					heroes[liveHeroIndexes[heroIndex]].state = heroes[liveHeroIndexes[heroIndex]].action;
					phase = heroes[liveHeroIndexes[heroIndex]].nextPhase;
					heroAttacking = true;
				}
				break;
			}
			break;
		case 3:
			switch (event)
			{
			case -2:
			case 56:
				// With 8 items, down moves listCursor from 0 to 5, then listScroll from 0 to 2,
				// and then wraps both back to 0.
				if (game.inventoryCount > 6)
				{
					if (listCursor < 5)
					{
						listCursor = (byte) (listCursor + 1);
					} else
						if (listScroll < game.inventoryCount - 6)
						{
							listScroll = (byte) (listScroll + 1);
						} else
						{
							listCursor = 0;
							listScroll = 0;
						}
				} else
				{
					listCursor = (byte) (listCursor + 1);
					if (listCursor > game.inventoryCount - 1)
					{
						listCursor = 0;
					}
				}
				break;
			case -1:
			case 50:
				// Going up past the top wraps to the last item: listCursor 5 and listScroll
				// inventoryCount - 6.
				if (game.inventoryCount > 6)
				{
					if (listCursor > 0)
					{
						listCursor = (byte) (listCursor - 1);
					} else
						if (listScroll > 0)
						{
							listScroll = (byte) (listScroll - 1);
						} else
						{
							listCursor = 5;
							listScroll = (byte) (game.inventoryCount - 6);
						}
				} else
				{
					listCursor = (byte) (listCursor - 1);
					if (listCursor < 0)
					{
						listCursor = (byte) (game.inventoryCount - 1);
					}
				}
				break;
			case -7:
				phase = 1;
				break;
			case -6:
			case -5:
			case 53:
				// Confirm does nothing on an empty list.
				if (game.inventoryCount > 0)
				{
					gatherUsableHeroes();
					// The hero records the item's rank, and the back key from phase 10 returns to
					// this list.
					heroes[liveHeroIndexes[heroIndex]].itemIndex = game.items[game.inventoryIndexes[(listCursor + listScroll)]].rank;
					phase = 10;
					heroes[liveHeroIndexes[heroIndex]].returnPhase = 3;
				}
				break;
			}
			break;
		case 4:
			switch (event)
			{
			case -2:
			case 56:
				// Skills use the same six-row window and wrapping as the item list.
				if (heroes[liveHeroIndexes[heroIndex]].data.skillCount > 6)
				{
					if (skillCursor < 5)
					{
						skillCursor = (byte) (skillCursor + 1);
					} else
						if (skillScroll < heroes[liveHeroIndexes[heroIndex]].data.skillCount - 6)
						{
							skillScroll = (byte) (skillScroll + 1);
						} else
						{
							skillCursor = 0;
							skillScroll = 0;
						}
				} else
				{
					skillCursor = (byte) (skillCursor + 1);
					if (skillCursor > heroes[liveHeroIndexes[heroIndex]].data.skillCount - 1)
					{
						skillCursor = 0;
					}
				}
				break;
			case -1:
			case 50:
				if (heroes[liveHeroIndexes[heroIndex]].data.skillCount > 6)
				{
					if (skillCursor > 0)
					{
						skillCursor = (byte) (skillCursor - 1);
					} else
						if (skillScroll > 0)
						{
							skillScroll = (byte) (skillScroll - 1);
						} else
						{
							skillCursor = 5;
							skillScroll = (byte) (heroes[liveHeroIndexes[heroIndex]].data.skillCount - 6);
						}
				} else
				{
					skillCursor = (byte) (skillCursor - 1);
					if (skillCursor < 0)
					{
						skillCursor = (byte) (heroes[liveHeroIndexes[heroIndex]].data.skillCount - 1);
					}
				}
				break;
			case -7:
				phase = 1;
				break;
			case -6:
			case -5:
			case 53:
				if (heroes[liveHeroIndexes[heroIndex]].data.skillCount > 0)
				{
					// If MP is short, the warning is shown and the hero stays in the skill list.
					if (heroes[liveHeroIndexes[heroIndex]].data.mp < game.skillTable[heroes[liveHeroIndexes[heroIndex]].data.skillIds[(skillCursor + skillScroll)]].mpCost)
					{
						mpLacking = true;
					} else
					{
						// Only targetType 0 is handled; it opens the enemy list. Any other value
						// leaves the phase unchanged.
						switch (game.skillTable[heroes[liveHeroIndexes[heroIndex]].data.skillIds[(skillCursor + skillScroll)]].targetType)
						{
						case 0:
							gatherAliveEnemies();
							targetIndex = 0;
							// Stores the skill's own id, which phase 8 uses to index skillTable
							// for the damage.
							heroes[liveHeroIndexes[heroIndex]].skillIndex = game.skillTable[heroes[liveHeroIndexes[heroIndex]].data.skillIds[(skillCursor + skillScroll)]].id;
							phase = 2;
							heroes[liveHeroIndexes[heroIndex]].returnPhase = 4;
						}
					}
				}
				break;
			}
			break;
		case 10:
			switch (event)
			{
			case -2:
			case 56:
				targetCursor = (byte) (targetCursor + 1);
				if (targetCursor > targetCount - 1)
				{
					targetCursor = 0;
				}
				break;
			case -1:
			case 50:
				targetCursor = (byte) (targetCursor - 1);
				if (targetCursor < 0)
				{
					targetCursor = (byte) (targetCount - 1);
				}
				break;
			case -7:
				phase = heroes[liveHeroIndexes[heroIndex]].returnPhase;
				break;
			case -6:
			case -5:
			case 53:
				// Only the item path, menuCursor 1, acts on confirm here.
				switch (this.menuCursor)
				{
				case 1:
					// The item is used up when the target is picked, before the action plays in
					// phase 8.
					game.items[game.inventoryIndexes[(listCursor + listScroll)]].count--;
					// roleIndex stores a heroes index, taken from targetIds.
					heroes[liveHeroIndexes[heroIndex]].roleIndex = targetIds[targetCursor];
					heroes[liveHeroIndexes[heroIndex]].action = 4;
					heroes[liveHeroIndexes[heroIndex]].state = 0;
					heroes[liveHeroIndexes[heroIndex]].nextPhase = 8;
					if (heroIndex < liveHeroCount - 1)
					{
						heroIndex += 1;
						heroes[liveHeroIndexes[heroIndex]].state = 7;
						phase = 1;
						menuCursor = 0;
						return;
					}
					heroIndex = 0;
					heroes[liveHeroIndexes[heroIndex]].state = heroes[liveHeroIndexes[heroIndex]].action;
					phase = heroes[liveHeroIndexes[heroIndex]].nextPhase;
					heroAttacking = true;
				}
				break;
			}
			break;
		// On defeat any confirm or back key starts the closing slide; update then sets gameOver.
		case 7:
			switch (event)
			{
			case -7:
			case -6:
			case -5:
			case 53:
				slidingOut = true;
			}
			break;
		case 6:
			switch (event)
			{
			case -7:
			case -6:
			case -5:
			case 53:
				switch (resultStage)
				{
				case 0:
					resultStage = 1; //转换到经验奖励
					break;
				// Stage 1 adds the exp reward to each living hero, using the freshly rebuilt
				// living list.
				case 1:
					resultStage = 2; //获取金钱的步骤
					gatherLivingHeroes();
					for (int j = 0; j < liveHeroCount; j++)
					{
						heroes[liveHeroIndexes[j]].data.exp += expGain;
					}
					break;
				case 2:
					Player.money += goldGain;
					messageCount = 0;
					// Entries of -1 mean no drop; each real drop adds one to that item's count and
					// adds its label as a spoils line.
					for (int j = 0; j < rewardIds.length; j++)
					{
						if (rewardIds[j] != -1)
						{
							game.items[rewardIds[j]].count++;
							messages[(messageCount++)] = game.items[rewardIds[j]].label;
						}
					}
					gatherLivingHeroes();
					resultStage = 3;
					break;
				case 3:
					messageCount = 0;
					messageIndex = 0;
					resultStage = 4;
					messages = null;
					// Sized two per living hero, since each can produce one level-up line and one
					// learned-skill line.
					messages = new String[liveHeroCount * 2];
					for (int j = 0; j < liveHeroCount; j++)
					{
						// A hero gains at most one level per battle: with exp 120 and nextLevelExp
						// 100 it rises one level, and nextLevelExp becomes EXP_TABLE at the new
						// level.
						if (heroes[liveHeroIndexes[j]].data.exp >= heroes[liveHeroIndexes[j]].data.nextLevelExp)
						{
							heroes[liveHeroIndexes[j]].data.level++;
							heroes[liveHeroIndexes[j]].data.nextLevelExp = GameData.EXP_TABLE[heroes[liveHeroIndexes[j]].data.level];
							messages[(messageCount++)] = new StringBuffer()
									.append(heroes[liveHeroIndexes[j]].data.name)
									.append("\u5347\u7ea7\u4e86")
									.toString();
							// The growth table is picked by the character's id, and only element 0
							// of each table is added to every stat.
							switch (heroes[liveHeroIndexes[j]].slot)
							{
							case 0:
								heroes[liveHeroIndexes[j]].data.maxHp += GameData.HERO_0_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.maxMp += GameData.HERO_0_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.strength += GameData.HERO_0_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.stamina += GameData.HERO_0_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.intellect += GameData.HERO_0_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.agility += GameData.HERO_0_GROWTH[0];

								// Derived stats are recalculated first, then the limits, after the
								// base stats grow.
								heroes[liveHeroIndexes[j]].data.recalcStats();
								heroes[liveHeroIndexes[j]].data.recalcLimits();

								// A non-zero SKILL_LEVELS entry at the new level unlocks the next
								// skill: skillCount grows and skillIds[skillCount - 1] is named,
								// so skillIds is in learning order.
								if (GameData.SKILL_LEVELS[heroes[liveHeroIndexes[j]].data.level] != 0)
								{
									heroes[liveHeroIndexes[j]].data.skillCount++;
									messages[(messageCount++)] = new StringBuffer()
											.append(heroes[liveHeroIndexes[j]].data.name)
											.append("\u4e60\u5f97")
											.append(game.skillTable[heroes[liveHeroIndexes[j]].data.skillIds[(heroes[liveHeroIndexes[j]].data.skillCount - 1)]].name)
											.toString();
								}
								break;
							case 1:
								heroes[liveHeroIndexes[j]].data.maxHp += GameData.HERO_1_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.maxMp += GameData.HERO_1_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.strength += GameData.HERO_1_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.stamina += GameData.HERO_1_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.intellect += GameData.HERO_1_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.agility += GameData.HERO_1_GROWTH[0];

								heroes[liveHeroIndexes[j]].data.recalcStats();
								heroes[liveHeroIndexes[j]].data.recalcLimits();

								if (GameData.SKILL_LEVELS[heroes[liveHeroIndexes[j]].data.level] != 0)
								{
									heroes[liveHeroIndexes[j]].data.skillCount++;
									messages[(messageCount++)] = new StringBuffer()
											.append(heroes[liveHeroIndexes[j]].data.name)
											.append("\u4e60\u5f97")
											.append(game.skillTable[heroes[liveHeroIndexes[j]].data.skillIds[(heroes[liveHeroIndexes[j]].data.skillCount - 1)]].name)
											.toString();
								}
								break;
							case 2:
								heroes[liveHeroIndexes[j]].data.maxHp += GameData.HERO_2_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.maxMp += GameData.HERO_2_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.strength += GameData.HERO_2_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.stamina += GameData.HERO_2_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.intellect += GameData.HERO_2_GROWTH[0];
								heroes[liveHeroIndexes[j]].data.agility += GameData.HERO_2_GROWTH[0];

								heroes[liveHeroIndexes[j]].data.recalcStats();
								heroes[liveHeroIndexes[j]].data.recalcLimits();
								// Character 2 learns a new skill only up to level 19. The others
								// have no level cap.
								if ((GameData.SKILL_LEVELS[heroes[liveHeroIndexes[j]].data.level] != 0)
										&& (heroes[liveHeroIndexes[j]].data.level <= 19))
								{
									heroes[liveHeroIndexes[j]].data.skillCount++;
									messages[(messageCount++)] = new StringBuffer()
											.append(heroes[liveHeroIndexes[j]].data.name)
											.append("\u4e60\u5f97")
											.append(game.skillTable[heroes[liveHeroIndexes[j]].data.skillIds[(heroes[liveHeroIndexes[j]].data.skillCount - 1)]].name)
											.toString();
								}
								break;
							}
						}
					}
					// With no level-ups the closing slide starts at once, and resultStage returns
					// to 3 so paint keeps showing the spoils list.
					if (messageCount == 0)
					{
						slidingOut = true;
						resultStage = 3;
					}
					break;
				case 4: 
					messageIndex = (byte) (messageIndex + 1);
					// After the last message the slide starts, and messageIndex steps back so
					// paint keeps a valid index.
					if (messageIndex >= messageCount)
					{
						slidingOut = true;
						messageIndex = (byte) (messageIndex - 1);
					}
				}
			}
			break;
		}
	}

	private void gatherAliveEnemies()
	{
		try
		{
			// The list is rebuilt from each enemy's alive flag every time, so stale entries past
			// aliveEnemyCount are never read.
			aliveEnemyCount = 0;
			for (int i = 0; i < this.enemies.length; i++)
			{
				if (this.enemies[i].alive)
				{
					this.aliveEnemyIndexes[(this.aliveEnemyCount++)] = (byte) i;
				}
			}
			// Finding no living enemy also sets won, so every caller triggers victory through this
			// side effect.
			if (this.aliveEnemyCount == 0)
			{
				won = true;
			}
		} catch (Exception ex)
		{
			System.out.println(new StringBuffer().append("整理敌人失败").append(
					ex.toString()).toString());
		}
	}

	public final void gatherLivingHeroes()
	{
		try
		{
			this.liveHeroCount = 0;
			for (int i = 0; i < this.heroes.length; i++)
			{
				// Living is judged by the shared data.hp, not by the hero's state.
				if (this.heroes[i].data.hp > 0)
				{
					this.liveHeroIndexes[(this.liveHeroCount++)] = (byte) i;
				}
			}
			// A debug trace of how many heroes are counted as living.
			System.out
					.println(new StringBuffer().append("by_playerExistNums = ")
							.append(this.liveHeroCount).toString());
		} catch (Exception ex)
		{
			System.out.println(new StringBuffer().append("整理角色失败").append(
					ex.toString()).toString());
		}
	}

	private void gatherUsableHeroes()
	{
		try
		{
			// The cursor resets to the first row each time the item target list is rebuilt.
			this.targetCount = 0;
			this.targetCursor = 0;
			for (int i = 0; i < this.heroes.length; i++)
			{
				// Any joined hero is listed, including one at 0 HP, so items can target fallen
				// heroes.
				if (this.heroes[i].data.joined == 1)
				{
					this.targetIds[(this.targetCount++)] = (byte) i;
				}
			}
		} catch (Exception ex)
		{
			System.out.println(new StringBuffer()
					.append("整理使用道具的角色失败").append(ex.toString()).toString());
		}
	}
}
