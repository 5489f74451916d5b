/*
 * Runs one scripted dialog. Over its first calls, update loads a named script from /dialog.bin and
 * the dialog images. After that it reads one whitespace-separated command per call and applies it
 * to the game, its scene, movie, party and the GameData flag arrays. draw paints a loading bar,
 * then the dialog box with typed text, a choice menu or the shop. The flags ready and idle gate
 * the flow: Say, Switch and SetShop clear ready to halt the script, and onKey or a closed shop
 * sets it again. Switch stores the picked value in storyFlags[eventId], which the if and IF
 * commands compare to decide whether a block is skipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogController {
	public Game2 game;
	public String dialogName;
	public Image dialogFrame;//对话框图片
	public Image headImage;//头部头像集
	public Image keyImage;//Key图片
	public byte[] scriptBytes = null;//对话脚本字节
	public String scriptText = null;//对话文本内容
	public Tokenizer tokenizer;//分词器
	public String currentToken;//当前解析的分词
	/**
	 * Counts update calls in state 0: step 0 reads the script, step 1 loads images, step 4
	 * switches to state 1, and the counter finishes at 5.
	 */
	private byte loadStep;//加载进度
	private byte barX = 39;//加载进度条的位置
	private short barY = 90;
	/**
	 * 0 while loading and 1 while the script runs; draw and update do nothing for any other value.
	 */
	public byte state;//状态机
	public char[][] lines;//显示每一行文本
	/**
	 * How many characters of each line are revealed so far; it starts at 0 and update adds one per
	 * call up to the line length, which gives the typing effect.
	 */
	public byte[] charCounts;//显示 每行的长度
	public byte lineIndex;//当前行
	/**
	 * Top of the two-line window; draw shows rows firstLine and firstLine+1.
	 */
	public byte firstLine;//当前起始行
	public String[]sayLines;//切分开来的每一行文本内容
	public boolean ended, ready, idle, sayActive, showKey, hasPortrait;//是否结束,,是否准备好,是否空闲,是否显示文本,是有显示key,是否有头像
	public byte portraitIndex, lineCount/*行数量*/, keyFrame;
	/**
	 * Index into GameData.storyFlags that Switch writes and the if/IF tests read; SetEventId sets
	 * it.
	 */
	public byte eventId;
	/**
	 * Labels and the values they store, filled by Switch in matching order.
	 */
	private String[] choices;
	private byte[] choiceValues;
	/**
	 * True while a Switch menu waits for a choice; draw then shows the menu in place of text.
	 */
	private boolean choosing;
	private byte choiceIndex;
	private byte blinkTimer;//闪烁计数器

	public ShopScreen shop;//商店
	
	

	/**
	 * portraitIndex starts at -1, the same value Say treats as no portrait, and idle starts true
	 * so onKey ignores keys while loading.
	 */
	public DialogController(Game2 gameState, String name) {
		this.game = gameState;
		this.dialogName = name;
		state = 0;
		ended = false;
		ready = false;
		idle = true;
		loadStep = 0;
		portraitIndex = -1;
	}
	
	/**
	 * Paints according to state; any exception is caught and printed so the caller keeps running.
	 */
	public final void draw(Graphics g) {
		try {
			


			switch (state) {
			case 0:
				
				//绘制加载进度条
				g.setColor(0);
				g.drawRect(barX, barY, 50, 12);
				g.setColor(0x363636);
				g.fillRect(barX + 1, barY + 1, 49, 11);
				g.setColor(0xFF0000);
				// The red fill grows 10 px per load step, e.g. at loadStep 3 it is 28 px of the 49
				// px inside the frame.
				g.fillRect(barX + 1, barY + 1, loadStep * 10 - 2, 11);
				return;

			case 1:
					// With a shop open the dialog frame is left out and the shop paints itself at
					// the end.
					if (shop == null)
						g.drawImage(dialogFrame, 0, 105, 20);
					
					if (choosing) {
						// Choices stack 20 px apart from y=117, and the cursor sits at x=4 beside
						// the selected one.
						g.setColor(0);
						for (int n = 0; n < choices.length; ++n)
							g.drawString(choices[n], 18, 117 + n * 20, 20);
	
						ImageUtil.drawCursor(g, 4, 117 + choiceIndex * 20, 0);
					} else if (sayActive) {
						// The portrait is the 40x44 cell at x = portraitIndex*40 in the head
						// strip, e.g. index 2 reads x 80 to 119.
						if (hasPortrait)
							ImageUtil.drawRegion(g, 0, 61, 40, 44, portraitIndex * 40, 0, headImage);
	
						g.setColor(0);
						// Only two rows fit; with fewer than two lines just lineCount rows are
						// drawn, so no row past the array is read, and each row shows only its
						// revealed characters.
						if (lines != null)
							//绘制对话内容
							if (lineCount >= 2) {
								for (int m = 0; m < 2; ++m)
									g.drawChars(lines[firstLine + m], 0, charCounts[firstLine + m], 10, 117 + m * 20, 20);
							} else {
								for (int n = 0; n < lineCount; ++n)
									g.drawChars(lines[firstLine + n], 0, charCounts[firstLine + n], 10, 117 + n * 20, 20);
							}
	
						if (showKey) {
							// keyFrame 0 or 1 selects a 14 px wide cell of the key strip.
							ImageUtil.drawRegion(g, 106, 130, 14, 22, 14 * keyFrame, 0, keyImage);
						}					
					}
					
					if (shop != null) 
						shop.paint(g);
					
					return;
			default:
				return;
			}
		} catch (Exception e) {
			System.out.println( "绘制对话框失败" + e.toString());
		}
		
	}
	
	/**
	 * Advances one step per call; exceptions are caught and printed, so a failing command is
	 * dropped and the next call reads on.
	 */
	public final void update() {
		try {
			
			
			// A shop that asked to close is dropped and the script resumes: ready lets the next
			// command run, and idle makes onKey ignore keys again.
			if (shop != null && shop.exitRequested) {
				shop = null;
				idle = true; ready = true;
			}
			
			switch (state) {
			case 0:
				
				// The test for 4 comes before the increment, so five calls are needed: steps 0 and
				// 1 load, and steps 2 and 3 only advance the bar.
				if (4 == loadStep) {
					state = 1;
					
					ready = true;
	
					
				} else if (0 == loadStep) {
					
					// The package is opened only if absent and released right after the single
					// read, so it is not held past this step.
					if (game.resources == null) {
						game.resources = new ResourcePackage();
						game.resources.load("/dialog.bin");
					}
					
					scriptText = "/dialog/" + dialogName;
					System.out.println("当前对话脚本： " + scriptText);
					scriptBytes = game.resources
							.readResource(scriptText);

					game.resources.release();
					game.resources = null;
	
										
					scriptText = null;
					scriptText = new String(scriptBytes, "UTF-8");

					System.out.println(scriptText);
					
					
				
					// Splits on whitespace only, so each command word and argument must be one
					// token without spaces; the quoted Say text is read separately with readUntil.
					tokenizer = new Tokenizer(scriptText, " \t\n\r\f", "");
					scriptText = null;
					
					// The first two tokens are skipped before any command is dispatched; the
					// second is only printed.
					tokenizer.nextToken();
					String t = tokenizer.nextToken();
					
System.out.println(t);
					System.gc();
				} else if (1 == loadStep) {
					dialogFrame = ImageUtil.loadImage("/image/dialog.png");
					
					headImage = ImageUtil.loadImage("/image/head.png");

					keyImage = ImageUtil.loadImage("/image/key.png");
				}
				++loadStep;
	
				return;

			case 1:
				if (sayActive) {
												
					// Reveals one more character of the current line per call.
					if (charCounts[lineIndex] < lines[lineIndex].length)//如果位置没有到达行末尾
					{
						++charCounts[lineIndex];//++位置
						
					}
					else {	
						if (lineIndex < lineCount - 1) {//如果没有到达结尾则++行
							
							++lineIndex;
							if (lineIndex - firstLine >= 2
									&& firstLine < lineCount - 2)
								firstLine++;
						} else {//否则设置显示key,至此一段文本显示完毕
							// All text is shown: the key prompt appears, and clearing idle lets
							// onKey accept the confirm key.
							showKey = true;
							
							idle = false;
						}
					}		
			
					
				}
				//是否显示KEY
				if (showKey) {
					// blinkTimer cycles 0 to 10, so keyFrame is 0 for 5 calls and 1 for 6 calls.
					if (++blinkTimer > 10)
						blinkTimer = 0;

					if (blinkTimer < 5)
						keyFrame = 0;
					else
						keyFrame = 1;
				}

				// Stops here while a Say, Switch or shop waits; otherwise exactly one command is
				// read per call, and commands that leave ready set let the next call read the next
				// one.
				if (!ready)
					return;
				
				
			
				currentToken=tokenizer.nextToken();
			
				
				
				// These substring tests run before the exact matches, so any token containing "if"
				// or "IF" is treated as a condition.
				if (currentToken.indexOf("if",0) != -1){
					
					parseIfBranch();
										
					return;
				}
				if (currentToken.indexOf("IF",0) != -1){
					
					parseIfNested();
										
					return;
				}
				if (currentToken.equals("SetEventId")){
					// Picks which story flag later Switch and if commands use.
					eventId=Byte.parseByte(tokenizer.nextToken());
										
					return;

				}
				if (currentToken.equals("Say")){
					execSay();
										
					return;

				}
				if (currentToken.equals("SetStory")){
					execSetStory();
										
					return;

				}
				if (currentToken.equals("SetShop")){
					execSetShop();
										
					return;

				}
				if (currentToken.equals("CleanView")){
					execCleanView();
										
					return;

				}
				if (currentToken.equals("Switch")){
					execSwitch();
										
					return;
				}
				if (currentToken.equals("Sleep")){
					execSleep();
										
					return;
				}
				if (currentToken.equals("SetItem")){
					execSetItem();
										
					return;
				}
				if (currentToken.equals("DelItem")){
					execDelItem();
										
					return;
				}
				if (currentToken.equals("SetPlayer")){
					execSetPlayer();
																	
					return;
				}
				if (currentToken.equals("SetNpc")){
					execSetNpc();
																	
					return;
				}
								
				if (currentToken.equals("SetFight")) {
					execSetFight();
					
					return;
				}
				if (currentToken.equals("SetMovieBack")) {
					execSetMovieBack();
					
					return;
				}
				if (currentToken.equals("SetMovieRole")) {
					
					execSetMovieRole();
					
					return;
				}
				
				if (currentToken.equals("LoadMovieBack")) {
					
					execLoadMovieBack();
					
					return;
				}
				if (currentToken.equals("LoadMovieRole")) {
					
					execLoadMovieRole();
					
					return;
				}
				
				if (currentToken.equals("MovieStart")) {
					
					execMovieStart();
					
					return;
				}
				
				if (currentToken.equals("ToScene")) {
					
					execToScene();
					
					return;
				}				
				if (currentToken.equals("ToWorld")) {
					
					execToWorld();
					
					return;
				}		
				if (currentToken.equals("ToMenu")) {
					
					execToMenu();
					
					return;
				}		
				if (currentToken.equals("ToMovie")) {
					
					execToMovie();
					
					return;
				}		

				if (currentToken.equals("NextScene")) {
					
					execNextScene();
					
					return;
				}				
				if (currentToken.equals("NextMovie")) {
					
					execNextMovie();
					
					return;
				}				
				if (currentToken.equals("NextWorld")) {
					
					execNextWorld();
					
					return;
				}				
				if (currentToken.equals("SetWorld")) {
					
					execSetWorld();
					
					return;
				}		
								
				if (currentToken.equals("SkipScene")) {
					
					execSkipScene();
					
					return;
				}		

				if (currentToken.equals("MovieEnd")) {
					
					// Starts the movie's transition with fadingIn set; ready stays set, so the
					// script keeps running on later calls.
					game.movie.fadingIn= true;
					game.movie.startTransition();
									
					return;
				}

				if (currentToken.equals("End")) {
									
					execEnd();
					
					return;
				}
				// A token matching no command is consumed and ignored.
				break;
			default :
				return;
			}
		} catch (Exception e) {
			
			System.out.println("更新对话类失败" + e.toString());
		}
		
	}
	
	
	
	
	
	//全局存档设置
	private void execSetWorld() {
		System.out.println("SetWorld");

		// Reads a flag index, then its new value; an index outside worldFlags throws, and update
		// catches and prints it.
		int x=Integer.parseInt(tokenizer.nextToken());
		GameData.worldFlags[x]=Byte.parseByte(tokenizer.nextToken());
	
	}

	//设置角色
	private void execSetPlayer() {
		try {
			System.out.println("SetPlayer");
			
			// Arguments are a hero slot, then the value stored in its joined field; refreshParty
			// runs afterwards so the party reflects the change.
			byte indexOfPlayer=Byte.parseByte(tokenizer.nextToken());
			byte roleIndex=Byte.parseByte(tokenizer.nextToken());
			
			game.heroes[indexOfPlayer].joined=roleIndex;
			game.refreshParty();

		} catch (Exception e) {

System.out.print("设置角色失败"+e.toString());
		}

	}
	
	//设置Npc
	private void execSetNpc() {
		try {
			System.out.println("SetNpc");
			
			// Stores a state value for one NPC in GameData.npcFlags.
			byte indexOfNpc=Byte.parseByte(tokenizer.nextToken());
			byte caseIndexOfNpc=Byte.parseByte(tokenizer.nextToken());
			
			
			GameData.npcFlags[indexOfNpc]=caseIndexOfNpc;
			

		} catch (Exception e) {

System.out.println("设置Npc失败"+e.toString());
		}

	}

	//显示战斗
	private void execSetFight() {
		try {
			System.out.println("SetFight");
			
			int index=Integer.parseInt(tokenizer.nextToken());

			// Builds the battle from the current scene's enemyIds and fightScript, with the script
			// argument as the index.
			game.battle= new BattleScene(game,index,game.scene.enemyIds,game.scene.fightScript,true);
			
			

		} catch (Exception e) {

System.out.println("设置战斗失败"+e.toString());
		}

	}
	
	//跳转世界
	private void execNextWorld() {

		try {

			// Only records the target world and hotspot on the player's worldLink; no transition
			// starts here.
			game.player.worldLink.worldId = Byte.parseByte(tokenizer.nextToken());
			game.player.worldLink.hotspot = Byte.parseByte(tokenizer.nextToken());
		} catch (Exception e) {
			System.out.println("NextWorld: "+e.toString());
		}

	}

	//跳转剧情
	private void execNextMovie() {
		
System.out.print("NextMovie");
		game.movie.dialogName=tokenizer.nextToken();	
System.out.println(":  "+game.movie.dialogName);
	
	}
	//跳转场景
	private void execNextScene() {

		try {
			
			
			
			// Six arguments in fixed order: scene id, map column, map row, destination x,
			// destination y, facing. They are only stored on the camera; nothing here changes the
			// scene.
			game.player.camera.sceneId= Short.parseShort(tokenizer.nextToken());
			game.player.camera.mapCol= Short.parseShort(tokenizer.nextToken());
			game.player.camera.mapRow= Short.parseShort(tokenizer.nextToken());
			game.player.camera.destX= Short.parseShort(tokenizer.nextToken());
			game.player.camera.destY= Short.parseShort(tokenizer.nextToken());
			game.player.camera.facing= Byte.parseByte(tokenizer.nextToken());
			
			
		} catch (Exception e) {
			System.out.println("NextScene "+e.toString());
		}

	}
	
	//跳过场景 
	private void execSkipScene() {

		try {
			System.out.println("SkipScene");
// ended is set before parsing, so the dialog ends even if an argument fails to parse.
ended=true;
			
			game.player.camera.sceneId= Short.parseShort(tokenizer.nextToken());
			game.player.camera.mapCol= Short.parseShort(tokenizer.nextToken());
			game.player.camera.mapRow= Short.parseShort(tokenizer.nextToken());
			game.player.camera.destX= Short.parseShort(tokenizer.nextToken());
			game.player.camera.destY= Short.parseShort(tokenizer.nextToken());
			game.player.camera.facing= Byte.parseByte(tokenizer.nextToken());
			
			// After the target is stored, the player state is reset and the screen transition
			// starts.
			game.player.state=0;
		
			game.transition.setActive(true);
			game.transition.reset();
			
			// Copied only after the scene id is parsed. resetWipe must run last, after the flags are
			// set.
			game.scene.sceneId = game.player.camera.sceneId;
			game.scene.slidingOpen = true;
			game.scene.fadeOutDone=true;
			game.scene.resetWipe();
			
			
		} catch (Exception e) {
			System.out.println("SkipScene Error:  "+e.toString());
		}

	}
	
	
	//跳转剧情
	private void execToMovie() {
		
		// Only raises a flag on game.movie and returns, like ToMenu, ToWorld, ToScene and
		// MovieStart below.
		game.movie.goToMovie=true;
	}
	
	//退出跳转
	private void execToMenu() {
		
		game.movie.exitToMenu=true;
	}
	
	//跳转世界
	private void execToWorld() {
		
		game.movie.goToWorld=true;
	}
	//跳转场景
	private void execToScene() {
		
System.out.println("ToScene");
		
		game.movie.goToStage=true;
	}
	//初始化剧场
	private void execMovieStart() {
		
System.out.println("SetMovieStart");

		game.movie. startRequested=true;
	}
	//设置剧情显示角色
	private void execSetMovieRole() {

		try {		
System.out.println("SetMovieRole");
			// -1 hides the role image and takes no position token; any other value needs frames
			// loaded by LoadMovieRole and is followed by left, right or midst.
			byte frameIndex=Byte.parseByte(tokenizer.nextToken());
			if (frameIndex==-1) {
				game.movie.frameIndex=-1;
				game.movie. showFrames=false;
				
				
			}else {

				game.movie.frameIndex=frameIndex;
				game.movie.frameWidth=(short) game.movie.frames[frameIndex].getWidth();
				game.movie.frameHeight=(short) game.movie.frames[frameIndex].getHeight();
				game.movie. showFrames=true;
				String where=tokenizer.nextToken();
				// Every placement puts the image bottom at y=105, where the dialog frame starts.
				// For a 40x60 image: left gives (16,45), right (72,45) and midst (44,45). Any
				// other word keeps the previous position.
				if (where.equals("left")) {
					game.movie.frameX = 16;
					game.movie.frameY = (short) (105 - game.movie.frameHeight);
				}
				else if (where.equals("right")) {
					game.movie.frameX = (short) (112 - game.movie.frameWidth);
					game.movie.frameY = (short) (105 - game.movie.frameHeight);
				}
				else if (where.equals("midst")) {
					game.movie.frameX = (short) ((128 - game.movie.frameWidth) / 2);
					game.movie.frameY = (short) (105 - game.movie.frameHeight);
				}

			}
			

		} catch (Exception e) {
			System.out.println("SetMovieRole: "+e.toString());
		}

	}
	//设置剧情出现背景
	private void execSetMovieBack() {

		try {
			
System.out.println("SetMovieBack");
			int showBack=Integer.parseInt(tokenizer.nextToken());
			// 0 hides the background, and any other number shows it.
			if (showBack==0) {
				game.movie.showBackground=false;
			}else  {
				game.movie.showBackground=true;
			}
						

		} catch (Exception e) {
			System.out.print("SetMovieBack: "+e.toString());
		}

	}
	

	
	//加载剧情背景
	private void execLoadMovieBack() {

		try {
			

			System.out.println("LoadMovieBack");

			// The token is a file name under /image/.
			game.movie.background=ImageUtil.loadImage("/image/"+tokenizer.nextToken());
	
			
		} catch (Exception e) {
			System.out.println("LoadMovieBack  "+e.toString());
		}

	}
	
	//加载剧情图片
	private void execLoadMovieRole() {

		try {
			

			System.out.println("LoadMovieRole");
			
			// Arguments: a count, then two tokens per image, the first only printed and the second
			// the file name under /image/. The frames array is replaced, so frame indexes used
			// later refer to the new set.
			int nums=Integer.parseInt(tokenizer.nextToken());
			game.movie.frames=new Image[nums];
			for (int i = 0; i < nums; i++) {
System.out.println(tokenizer.nextToken());				
				game.movie.frames[i]=ImageUtil.loadImage("/image/"+tokenizer.nextToken());
					
			}
					
		} catch (Exception e) {
			System.out.println("LoadMovieRole  "+e.toString());
		}

	}

	//释放掉用结束
	private void execEnd() {
		

		// Marks the dialog finished and puts the current NPC back on its previous frame.
		ended = true;
		
		if (game.scene.npcs != null)
			game.scene.npcs[game.scene.npcIndex].frame = game.scene.npcs[game.scene.npcIndex].prevFrame;


	}
	//精灵层删除
	private void execCleanView() {
System.out.println("CleanView");
		int clearView = Integer.parseInt(tokenizer.nextToken());
		// 1 turns the scene's blackScreen on and 0 turns it off; other values change nothing.
		if (clearView==0) {
			
			
				game.scene.blackScreen=false;
						
		}else 	if (clearView==1) {
			
			
			game.scene.blackScreen=true;
					
	}
	}
	//设置商店
	private void execSetShop() {

System.out.println("设置商店");
		int shopId = Integer.parseInt(tokenizer.nextToken());
		// Opens the shop and pauses the script. Clearing idle lets onKey forward keys to the shop,
		// and ready stays false until update sees exitRequested.
		shop = new ShopScreen(game, shopId);
		idle = false; ready = false;
		

	}

	//设置故事
	private void execSetStory() {
	System.out.println("SetStory");
	// Arguments are a flag index, then the byte value to store.
	int storyValue =Integer. parseInt(tokenizer.nextToken());
	GameData.storyFlags[storyValue] = Byte.parseByte(tokenizer.nextToken());
					
	}

	//设置分支选择
	private void execSwitch() {
		try {
			System.out.println("SetSwitch");
			// Arguments: a count, then for each choice its stored value and a single-token label.
			// onKey writes the chosen value to storyFlags[eventId], so SetEventId must come first
			// to pick the flag.
			int count = Integer.parseInt(tokenizer.nextToken());
			choices = new String[count];
			choiceValues = new byte[count];
			for (int i = 0; i < count; i++) {
				choiceValues[i] = Byte.parseByte(tokenizer.nextToken());
				choices[i] = tokenizer.nextToken();
				System.out.println(choices[i]);
			}
			// Halts the script and accepts keys until a choice is confirmed; the first choice
			// starts selected.
			ready = false;
			idle = false;
			choosing = true;
			choiceIndex = 0;
		} catch (Exception e) {
			System.out.println("设置分支选择失败" + e.toString());
		}
	}

	//设置说话
	private void execSay() {
		try {
System.out.println("设置对话");
			// idle stays true while the text types, so keys are ignored until update shows the key
			// prompt.
			ready = false;
			idle=true;
			// -1 means no portrait; hasPortrait is set only here and cleared when the text is
			// dismissed.
			portraitIndex =Byte. parseByte(tokenizer.nextToken());
			// Skips to the opening quote, then takes everything up to the closing quote as the
			// text, so spoken text may contain spaces; the last read moves past the next
			// delimiter.
			tokenizer.readUntil("\"");
			sayLines = ImageUtil.wrapText(tokenizer.readUntil("\""),6);
			tokenizer.readUntil( " \t\n\r\f");
			lineCount =(byte ) sayLines.length;

			sayActive = true;

			if (portraitIndex != -1)
							hasPortrait=true;
			lines = null; charCounts = null;
			lineIndex = 0; firstLine = 0;

			
			// Each row is replaced below by that line's own characters, so the 10-wide rows are
			// not kept; charCounts starts at zero, so nothing shows until update reveals it.
			lines = new char[lineCount][ 10];
			
			charCounts = new byte[lineCount];
			

			for (int index = 0; index < lineCount; ++index) 
			{
				lines[index] = null;
				lines[index] = sayLines[index].toCharArray(); 
			}
			sayLines = null;
			System.gc();
		} catch (Exception e) {
			System.out.println("SetSay: " + e.toString());
		}
		
	}

//解析分支
	private void parseIfBranch() {
		try {
			System.out.println("解析分支");
			int postion, id = 0, value = 0;
			// Expected layout: an operator right after the letter y, then the number, one more
			// character, then '{'. For "if(y<3){": y is at 3 and '<' at 4, so postion is 5, '{' is
			// at 7, and substring(5,6) gives 3.
			int leftChar = currentToken.indexOf("{", 0);

			postion = currentToken.indexOf("y", 0)+2;
			
			
			String temp=currentToken.substring(postion, leftChar-1);
			System.out.println("当前解析Id: " + temp);
			 id = Integer.parseInt(temp);
			
			

			// The left side is always storyFlags[eventId]. A true condition returns, and the
			// block's commands run on later calls; a false one skips to the next '}' and past the
			// following delimiter. With an operator other than <, = or >, nothing is skipped.
			if (currentToken.substring(postion-1, postion).equals("<")) {
					
				if (GameData.storyFlags[eventId] < id)
					return;
				
	tokenizer.readUntil("}");
	tokenizer.readUntil( " \t\n\r\f");
										

			return;
			}
			else if (currentToken.substring(postion-1, postion).equals("="))
			{
				if (GameData.storyFlags[eventId] == id)
					return;
				
	tokenizer.readUntil("}");
	tokenizer.readUntil( " \t\n\r\f");
	

			return;
			}else if (currentToken.substring(postion-1, postion).equals(">")) {
				if (GameData.storyFlags[eventId]  > id)
					return;
				
	tokenizer.readUntil("}");
	tokenizer.readUntil( " \t\n\r\f");
	

				
			}
			
		} catch (Exception e) {
			System.out.println("verdictUpdate" + e.toString());
		}
	}	
	
	
	//解析分支(方括号内的嵌套分支)
		private void parseIfNested() {
			try {
				System.out.println("解析分支");
				int postion, id = 0, value = 0;
				// Same layout and tests as parseIfBranch, but the block sits in '[' and ']', so
				// skipping it stops at ']' and never consumes a '}' that an enclosing if block's
				// skip looks for.
				int right = currentToken.indexOf("[", 0);

				postion = currentToken.indexOf("y", 0)+2;
				
				
				String temp=currentToken.substring(postion, right-1);
				System.out.println("当前解析Id: " + temp);
				 id = Integer.parseInt(temp);
				
				

				if (currentToken.substring(postion-1, postion).equals("<")) {
						
					if (GameData.storyFlags[eventId] < id)
						return;
					
		tokenizer.readUntil("]");
		tokenizer.readUntil( " \t\n\r\f");
											

				return;
				}
				else if (currentToken.substring(postion-1, postion).equals("="))
				{
					if (GameData.storyFlags[eventId] == id)
						return;
					
		tokenizer.readUntil("]");
		tokenizer.readUntil( " \t\n\r\f");
		

				return;
				}else if (currentToken.substring(postion-1, postion).equals(">")) {
					if (GameData.storyFlags[eventId]  > id)
						return;
					
		tokenizer.readUntil("]");
		tokenizer.readUntil( " \t\n\r\f");
		

					
				}
				
			} catch (Exception e) {
				System.out.println("解析内部嵌套失败" + e.toString());
			}
		}	

	/**
	 * Drops the images, script and shop references; state, flags and text arrays are left as they
	 * are.
	 */
	public final void release() {
		dialogFrame = null;
		headImage = null;
		keyImage = null;
		scriptBytes = null;
		scriptText = null;
		tokenizer = null;
		currentToken = null;

		sayLines = null;

		
		shop = null;
	}

	/**
	 * Keys are ignored while idle: during loading, while text still types, and between commands.
	 */
	public final void onKey(int key) {
		if(idle)
			return;
		
		if (choosing) {
			switch (key) {
			// 50, 56 and 53 are the MIDP key codes of the number keys 2, 8 and 5; the negative
			// codes are handled the same way.
			case 50:
			case -1:
				--choiceIndex;
				// Moves wrap around: with 3 choices, up from 0 goes to 2 and down from 2 goes to
				// 0.
				if (choiceIndex < 0)
					choiceIndex = (byte) (choices.length - 1);
				break;
			case 56:
			case -2:
				++choiceIndex;
				if (choiceIndex >= choices.length)
					choiceIndex = 0;
				break;
			case 53:
			case -5:
			case -6:
				// Stores the chosen value and lets the script resume.
				GameData.storyFlags[eventId] = choiceValues[choiceIndex];
				ready = true;
				choosing = false;
				break;
			}
		}
		
		
		
		// A confirm dismisses text only after it is fully typed, then clears the text state and
		// resumes the script; keys reach the shop only while no text is active.
		if (sayActive) {
			if (showKey) {
				switch (key) {
				case -5:
				case 53:
				case -6:
					sayLines = null;
					
					showKey = false;
					sayActive = false;
					hasPortrait = false;
					ready = true;
idle=true;
					break;
				}
			}
		} else if (shop != null) 
			shop.keyPressed(key);
	}

	private void execSleep() {
System.out.println("Sleep");
		// Calls rest on every hero in the array.
		for (int i = 0; i < game.heroes.length; i++) {
			
				game.heroes[i].rest();
			
		}

	}

	private void execSetItem() {

		try {
System.out.println("SetItem");
			// Arguments: item type, index within that type, and count to add. Types are 0 weapons,
			// 1 armors, 2 shoes, 3 accessories and 5 items; any other type does nothing.
			byte typeIndex = Byte.parseByte(tokenizer.nextToken());
			byte itemIndex = Byte.parseByte(tokenizer.nextToken());
			byte number =Byte. parseByte(tokenizer.nextToken());
			
			
			

			
			
			switch (typeIndex) {
			case 0:
				
				game.weapons[itemIndex].count+=number;
				
				break;
			case 1:
				game.armors[itemIndex].count+=number;
				break;

			case 2:
				game.shoes[itemIndex].count+=number;
				break;
			case 3:
				game.accessories[itemIndex].count+=number;
				break;
			case 5:
				game.items[itemIndex].count+=number;
				break;

			}
			

		} catch (Exception e) {
			System.out.println("增加道具失败"+e.toString());
		}

	}

	private void execDelItem() {

		try {
System.out.println("DelItem");
			byte typeIndex = Byte.parseByte(tokenizer.nextToken());
			byte itemIndex = Byte.parseByte(tokenizer.nextToken());
			byte number = Byte.parseByte(tokenizer.nextToken());
			
						
			
			
			
			// Takes the same arguments as SetItem; each count is reduced and clamped at 0, e.g. 2
			// minus 5 ends at 0.
			switch (typeIndex) {
			case 0:
				
				game.weapons[itemIndex].count-=number;
				
				if (game.weapons[itemIndex].count<0) 
					game.weapons[itemIndex].count=0;
				
				
				
				break;
			case 1:
				game.armors[itemIndex].count-=number;
				if (game.armors[itemIndex].count<0) 
					game.armors[itemIndex].count=0;
				break;

			case 2:
				game.shoes[itemIndex].count-=number;
				if (game.shoes[itemIndex].count<0) 
					game.shoes[itemIndex].count=0;
				break;
			case 3:
				game.accessories[itemIndex].count-=number;
				if (game.accessories[itemIndex].count<0) 
					game.accessories[itemIndex].count=0;
				break;
			case 5:
				game.items[itemIndex].count-=number;
				if (game.items[itemIndex].count<0) 
					game.items[itemIndex].count=0;
				break;

			}

		} catch (Exception e) {
			System.out.println("删除道具失败"+e.toString());
		}

	}

}
