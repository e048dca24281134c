package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameScreen extends FullCanvas implements Runnable
{
	public static int count;
	public static boolean paused;
	// ----------------------------------------------------------
	boolean dirty = false;
	int renderTick = 0;
	static byte keyCode;// 进入某个功能前的画面状态 功能结束时据此返回
	public static byte gameState = -1;// 当前画面状态
	int animTimer = 0;
	static boolean busy = false;
	static boolean gameOver = false;
	Image frameImages[];
	int[] columnX =
	{ 35, 88, 140 };
	int cursor;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);// 小字体
	static final int fontHeight = font.getHeight();// 字体高度
	public static Dialog soundPlayer;// 游戏中声音播放器
	// ----------------------------------------------------------
	static byte menuCursor;
	final int mapWidth;
	static byte mapLevel;
	static int pageIndex2;
	static int shadowColor = 0x88000000;
	static int overlayColor = 0x88ffe37c;
	static int fadeSpeed = 50;
	int elapsed;
	int frameIndex;
	static boolean extraBarShown;
	// ----------------------------------------------------------
	String message;
	String dialogText;
	String[] menuItems2;
	static final String[] soundLabels =
	{ "音效：" };

	static String[] archiveSlots = new String[2];// 存档用
	static String[] archiveLabels =
	{ "存档一：", "存档二：" };// 存档用
	int damageDealt;// 暂存收费的数值
	String currentMessage;
	// ----------------------------------------------------------
	static String bgmFile;
	static Vector sprites = new Vector();
	static Vector effectPool = new Vector();
	static int[][] playerStats = new int[4][11];
	int gold; // 金币
	byte cursorSlot;
	byte selectedItem;// 选中道具
	static byte[][] equipIds = new byte[4][6];
	static byte[] inventoryCounts;// 库存中可用的物品
	static int[] itemCounts;// 库存物品个数
	static int[] itemCounts2;// 当时库存里多少可直接装备
	static byte[] equipFlags;

	static int[] itemPrices;
	// ----------------------------------------------------------
	Menu dialog;
	Menu dialogMenu;
	Menu activeMenu;
	Menu equipScreen;
	Menu gameMenu;
	Menu battleMenu;
	Menu confirmMenu;
	Menu pauseMenu;
	Dialog2 dialog2;
	AudioManager mapView;
	Shop imageCache;
	public static Hashtable imageCache2 = new Hashtable();
	boolean helpShown;
	static Vector characters = new Vector();
	static Image focusBorder;// 菜单界面左侧人物列表的边框
	static Image frameImage;// 菜单里功能界面的边框
	static Image digit0;// 数字0 1
	static Image digit1;
	static Image classImage;
	static Image itemFrameImage;
	static Image coinImage;
	static Image expBarImage;// 经验条边框
	static Image cornImage;
	static Image cornImage1;
	static Image portraitImage;// 肖像的边框
	static Image dotImage;
	static Image operaImage;
	static Image menuItem0;// 菜单项 色块
	static Image menuItem1;// 菜单项 色块
	static Image chestImage;// 大画框
	static Image cImage;// 装饰c
	static Image bellImage;
	static Image[] numberImages;// 肖像画
	static Menu currentScreen;
	static Menu characterList;
	static TextBox textBox;
	static boolean detailOpen = false;
	static boolean isReady = true;
	Image iconSheet;// 图标集合
	// -----------------------------------------------------------
	public static Image[] dialogImages = new Image[3];
	public boolean isSelectingItem;// 是否处于覆盖存档确认状态
	public Menu altItemMenu;// 覆盖存档确认菜单
	public boolean isSkillSelecting;// 是否处于读档确认状态
	public Menu altOptionsMenu;// 存放读档或取消的菜单引用
	public int pendingSlot;// 当前选择的档位
	// ----------------------------------------------
	public static boolean isDetailOpen = false;// 打开详细窗口 默认关闭
	public static int itemCount = 0;// 需要买卖道具的个数
	String leftLabel;
	String rightLabel;
	void onMenuSelect(Object selector, int eventType, int selectedIndex)
	{
		switch (eventType)
		{
			// 选择
			case 0:
				// 如果选中选项是商店的总菜单
				if ((Menu) selector == imageCache.categoryMenu)
				{
					// 设置物品栏分类类型
					imageCache.tradeType = selectedIndex;
					// 创建对应的物品栏
					imageCache.openItemList();
				}
				// 选中物品栏中的物品
				else if ((Menu) selector == imageCache.itemMenu)
				{
					// 获得选中物品的编号
					imageCache.itemIndex = imageCache.itemMenu.getSelectedIndex();
					// The first selection only opens the detail view; a second selection while it
					// is open trades itemCount units.
					imageCache.optionMenu = null;
					gameState =112;
					if(!this.isDetailOpen){
						//显示详细信息 
						this.isDetailOpen = true;
					}else{
						//如果是在购买
						if(imageCache.tradeType ==0){
							//判断是否有足够的钱
							if(this.gold-this.itemPrices[imageCache.itemIndex]*this.itemCount<0){
								//如果钱不够
								dialog2.showMessage("真遗憾，钱不够！",0,true,false);
								this.isDetailOpen = false;
								this.itemCount =0;
								return;
							}else{
								// 否则 进行交易 算金币  更新库存 
								for(int i=0;i<this.itemCount;i++){
									dialog2.changeGold(-itemPrices[imageCache.itemIndex],false);
									dialog2.addItem(equipFlags[imageCache.itemIndex],1,false);
								}
								if(this.itemCount!=0){
									dialog2.showMessage("购买成功！",0,true,false); 
								}
								this.isDetailOpen = false;
								this.itemCount =0;
							}
						}else{
							//如果是出售
							for(int i=0;i<this.itemCount;i++){
								dialog2.changeGold(itemPrices[imageCache.itemIndex],false);
								// The shop list index is mapped through equipFlags to the stock
								// index.
								itemCounts[equipFlags[imageCache.itemIndex]]--;
							}
							if(this.itemCount!=0){
								dialog2.showMessage("卖出成功！",0,true,false); 
							}
							isDetailOpen = false;
							this.itemCount =0;
						}
					}
				}
				else if ((Menu) selector == this.gameMenu)
				{
					
					if(hasSave(selectedIndex)){
						  // The popup's index is only read or cancel, so the chosen slot is kept
						  // here for the load.
						  pendingSlot = selectedIndex;
						  this.isSkillSelecting =true;
					      String[] menuLabels = new String[]{"读取","取消"}; 
					      altOptionsMenu = new Menu(null,menuLabels,0,240,menuLabels.length,1,130);
					      altOptionsMenu.show();
					      altOptionsMenu.isPopup=true;
					      
					}
				}
				else if ((Menu) selector == this.altOptionsMenu){
					if(selectedIndex==0){
						// 读取选中的存档
						releaseImages();
						this.gameMenu = null;
						clearCaches();
						startScene(true,pendingSlot);
										
					}else{
						// 取消则返回读档菜单
						this.isSkillSelecting =false;
						gameMenu.focus();
					}
					
				}else if((Menu)selector == this.altItemMenu){
					if(selectedIndex==0){
						// 存到停留的档
						saveGame(equipScreen.focusIndex); 
						releaseImages();
					}else{
						// 取消则返回存档菜单
						isSelectingItem=false;
						equipScreen.focus();
					} 
				}else if((Menu)selector == this.equipScreen)
				{
					try {
						// Slot 1 uses the store "huanjing1", the same name loadSlotInfo reads.
						// Opening with create set makes an empty store, so zero records means an
						// empty slot.
						String recordStoreName = new StringBuffer()
								.append("huanjing").append(selectedIndex)
								.toString();
						RecordStore recordStore = RecordStore.openRecordStore(recordStoreName,true);
						int recordNumber = recordStore.getNumRecords();
						recordStore.closeRecordStore();
						// A slot that already holds a record needs an overwrite confirmation; an
						// empty one is saved at once.
						if(recordNumber>0){
							isSelectingItem =true;
						      String[] menuLabels = new String[]{"确定覆盖存档","取消覆盖存档"}; 
						      altItemMenu = new Menu(null,menuLabels,0,240,menuLabels.length,1,130);
						      altItemMenu.show();
						      altItemMenu.isPopup=true;
						}else
							//else执行存档
						{
							saveGame(selectedIndex);
							releaseImages();
						}
						
						
					} catch (RecordStoreFullException r) {
						r.printStackTrace();
					} catch (RecordStoreNotFoundException rt) {
					rt.printStackTrace();
					} catch (RecordStoreException rt) {
						rt.printStackTrace();
					}
				}
				else if ((Menu) selector == this.dialog)
				{
					// The choice is read before the menu is dropped, then kept under
					// "optionIndex".
					int selectedOption = dialog.getSelectedIndex();
					dialog = null; 
					gameState = 18;
					Dialog2.putInt("optionIndex", selectedOption);
					dialog2.showText(message);
				}
				else if ((Menu) selector == this.mapView.actionMenu)
				{
					mapView.selectAction(selectedIndex);
				}
				break;
		}
	}

	/**
	 * Goes back to the screen recorded in keyCode and refocuses its menu.
	 */
	void returnToPrevious()
	{
		if(this.mapView.popupMenu!=null){
			mapView.popupMenu.focus();
			mapView.popupMenu.dirty = true;
		}
		activeMenu = null;
		elapsed = 0;
		if (!extraBarShown)
			dialog2.setMode(3);
		ImageUtil.collectGarbage();

		if (keyCode == 112)
		{
			// Buying keeps the item list as it is; selling rebuilds it because stock counts have
			// changed.
			if(imageCache.tradeType ==0){
				gameState = 112;
				imageCache.itemMenu.focus();
			}else{
				imageCache.itemMenu = null;
				gameState =109;
				imageCache.openItemList();
			}
		}
		else if(keyCode == 6){
			// 从存档菜单返回
			this.equipScreen =null;
			gameState = 18;
		}else
		{
			gameState = keyCode;
			dialogImages[0] = null;
			dialogImages[1] = null;
			dialogImages[2] = null;
		}
		if (keyCode == 115)
		{
			battleMenu.focus();
		}
		if (keyCode == 125)
		{
			pauseMenu.focus();
		}
		if (keyCode == 111)
		{
			imageCache.optionMenu.focus();
		}
		animTimer = 0;
		frameIndex = 0;
		
	}

	/**
	 * Builds the slot label from the UTF string at the start of record 1. Any exception is
	 * swallowed and leaves the old label.
	 */
	public void loadSlotInfo(int index)
	{

		try
		{
			String storeName = new StringBuffer().append("huanjing").append(index).toString();
			RecordStore fileRecordStore = RecordStore.openRecordStore(
					storeName, true);
			if (fileRecordStore.getNumRecords() <= 0)
			{
				archiveSlots[index] = new StringBuffer().append(
						archiveLabels[index]).append(" ").append("没有存档").toString();
				fileRecordStore.closeRecordStore();
				return;
			}
			byte[] loadBytes = fileRecordStore.getRecord(1);
			ByteArrayInputStream loadArrayInputStream = new ByteArrayInputStream(
					loadBytes);
			DataInputStream loadDataInputStream = new DataInputStream(
					loadArrayInputStream);
			dialogText = loadDataInputStream.readUTF();

			archiveSlots[index] = new StringBuffer().append(
					archiveLabels[index]).append("  ").append(dialogText).toString();

			loadDataInputStream.close();
			fileRecordStore.closeRecordStore();
			loadArrayInputStream.close();
			loadDataInputStream.close();
			loadBytes = null;
			loadArrayInputStream = null;
			loadDataInputStream = null;
			ImageUtil.collectGarbage();
		} catch (Exception e)
		{
		}
	}

	/**
	 * r is a row of playerStats, t an item id. Types 4 and 5 add columns 7 and 8 as flat values;
	 * types 6 and 7 add them as percents of the maxima in columns 6 and 7, e.g. 30 of a 200 max
	 * gives 60.
	 */
	void useItem(int r, int t)
	{
		if (getItemData(t, 2) == 4 || getItemData(t, 2) == 5)
		{
			playerStats[r][0] += getItemData(t, 7);
			playerStats[r][1] += getItemData(t, 8);
		}
		if (getItemData(t, 2) == 6 || getItemData(t, 2) == 7)
		{
			playerStats[r][0] += getItemData(t, 7) * playerStats[r][6] / 100;
			playerStats[r][1] += getItemData(t, 8) * playerStats[r][7] / 100;
		}
		// Restored values never exceed their maxima.
		if (playerStats[r][0] > playerStats[r][6])
		{
			playerStats[r][0] = playerStats[r][6];
		}
		if (playerStats[r][1] > playerStats[r][7])
		{
			playerStats[r][1] = playerStats[r][7];
		}
		if (!extraBarShown)
		{
			gameState = 7;
		}
		itemCounts[t]--;
		// When the last unit is used, the usable list is rebuilt and the selection pulled back
		// inside it; a null list leaves the selection as it was.
		if (itemCounts[t] <= 0)
		{
			inventoryCounts = getUsableItems();// 库存中当前可用物品的更新
			// 如果选中的道具超出了 现物品的范围
			if(inventoryCounts != null){
				if (this.selectedItem > inventoryCounts.length - 1)
				{
					this.selectedItem = (byte) (inventoryCounts.length - 1);
				}
			}
		}
	}

	/**
	 * Available count is stock minus the units equipped by all four characters, e.g. stock 2 with
	 * one equipped gives 1. Only the first five slots are counted, and negative ids mark empty
	 * slots.
	 */
	void refreshAvailableCounts()
	{
		for (int i = 0; i < itemCounts2.length; i++)
		{
			itemCounts2[i] = itemCounts[i];
		}
		// 减去已装备的物品
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				if (equipIds[i][j] >= 0)
				{
					itemCounts2[equipIds[i][j]]--;
				}
			}
		}
	}

	// 释放图片函数
	void releaseImages()
	{
		// References are cleared so collectGarbage can reclaim them; loadImages2 reloads whatever
		// is null.
		frameImage = null;
		focusBorder = null;
		digit0 = null;
		digit1 = null;
		classImage = null;
		itemFrameImage = null;
		bellImage = null;
		coinImage = null;
		expBarImage = null;
		cornImage = null;
		cornImage1 = null;
		portraitImage = null;
		dotImage = null;
		operaImage = null;
		menuItem0 = null;
		menuItem1 = null;
		iconSheet = null;
		chestImage = null;
		cImage = null;
		if (numberImages != null)
		{
			for (int i = 0; i < numberImages.length; i++)
			{
				numberImages[i] = null;
			}
			numberImages = null;
		}
		ImageUtil.collectGarbage();
	}

	void loadImages2()
	{
		// 如果是第一次进入
		if (frameImage == null)
			frameImage = GameScreen.loadImage("caidan", 4, null);
		if (focusBorder == null)
			focusBorder = GameScreen.loadImage("focusBorder", 4, null);
		if (digit0 == null)
			digit0 = GameScreen.loadImage("number0", 4, null);
		if (digit1 == null)
			digit1 = GameScreen.loadImage("number1", 4, null);
		if (classImage == null)
			classImage = GameScreen.loadImage("roleNames", 4, null);
		if (itemFrameImage == null)
			itemFrameImage = loadImage("state0", 4, null);
		if (bellImage == null)
			bellImage = loadImage("changerole", 4, null);
		if (coinImage == null)
			coinImage = GameScreen.loadImage("state1", 4, null);
		if (expBarImage == null)
			expBarImage = loadImage("expBorder", 4, null);
		if (cornImage == null)
			cornImage = loadImage("corn", 4, null);
		if (cornImage1 == null)
			cornImage1 = loadImage("corn1", 4, null);
		if (portraitImage == null)
			portraitImage = loadImage("ren", 4, null);
		if (dotImage == null)
			dotImage = loadImage("pointer", 4, null);
		if (operaImage == null)
			operaImage = loadImage("opera", 4, null);
		if (menuItem0 == null)
			menuItem0 = loadImage("menuItem0", 4, null);
		if (menuItem1 == null)
			menuItem1 = loadImage("menuItem1", 4, null);
		if (chestImage == null)
			chestImage = loadImage("menuBg", 4, null);
		if (cImage == null)
			cImage = loadImage("c", 4, null);
		if (iconSheet == null)
			iconSheet = GameScreen.loadImage("armicon", 1, null);

		if (numberImages == null)
		{
			numberImages = new Image[4];
			for (int i = 0; i < numberImages.length; i++)
			{
				numberImages[i] = loadImage(new StringBuffer().append(
						"roleHead").append(i).toString(), 4, null);
			}
		}
		// Entering the menu rebuilds these widgets and resets the cursors, with state 18 as the
		// return target.
		currentScreen = new Menu(null, null, 0, 0, 1, 1, 10);
		characterList = new Menu(null, null, 0, 0, 1, 1, 10);
		textBox = new TextBox("                   ", 95, 165, font
				.getHeight(), 1, font);
		detailOpen = false;
		isReady = true;
		keyCode = 18;
		gameState = 7;
		menuCursor = 0;
		cursorSlot = 0;
	}

	void showSaveMenu()
	{
		isSelectingItem = false;
		for (int i = 0; i < 3; i++)
		{
			loadSlotInfo(i);
		}
		String[] options = new String[]{archiveSlots[0], archiveSlots[1]};
		equipScreen = new Menu(null, options, 0, 0, 3, 1, 335);
		equipScreen.fullWidth = true;
		equipScreen.arrange();
		equipScreen.show();
		equipScreen.focus();
		equipScreen.returnsToParent = true;
		// The current state is kept so returnToPrevious can come back to it.
		keyCode = gameState;
		gameState = 6;
	}

	void showSoundMenu()
	{
		dialogMenu = new Menu(null, soundLabels, 0, 0, 1, 1, 110);
		updateSoundLabel();
		dialogMenu.returnsToParent = true;
		dialogMenu.arrange();
		dialogMenu.show();
		dialogMenu.focus();
		keyCode = gameState;
		gameState = 33;
	}

	void showHelp()
	{
		helpShown = true;
		keyCode = gameState;
		gameState = 33;
	}

	void showReviveMenu()
	{
		String[] reviveOptions = new String[2];
		reviveOptions[0] = "即时复活";
		reviveOptions[1] = "退出游戏";
		confirmMenu = new Menu(null, reviveOptions, 0, 40, 2, 1, 100);
		confirmMenu.isPopup = true;
		confirmMenu.show();
		gameState = 116;
		currentMessage = new StringBuffer().append("每条短信资费").append(damageDealt)
				.append("元").toString();
	}

	void showLoadMenu()
	{
		isSkillSelecting = false;
		for (int i = 0; i < 3; i++)
		{
			loadSlotInfo(i);
		}
		// 用于读档
		if (keyCode == 1)
		{
			gameMenu = new Menu(null, archiveSlots, 0, 0, 3, 1, 335);
		} else
		{
			gameMenu = new Menu(null, archiveSlots, 0, 0, 3, 1, 335);
		}
		gameMenu.returnsToParent = true;
		gameMenu.fullWidth = true;
		gameMenu.arrange();
		gameMenu.show();
		gameMenu.focus();
		keyCode = gameState;
		gameState = 5;
	}

	void showOptionMenu()
	{
		dialog = new Menu(null, menuItems2, 0, 100, menuItems2.length, 1, 130);
		dialog.show();
		dialog.isPopup = true;
		gameState = 101;
	}

	/**
	 * Returns ids of unequipped items of type t (0 to 3; 4 selects type -1) whose column 1 is the
	 * role or 99, or null when none match.
	 */
	byte[] listItemsByType(int t)
	{
		refreshAvailableCounts();
		int r = ((Slot) characters.elementAt(cursorSlot)).roleType;
		int options = 0;
		byte[] parsedOptions = null;
		byte[] temp = new byte[8];
		for (int i = 0; i < itemCounts.length; i++)
		{
			if (getItemData(i, 2) <= 3 && itemCounts2[i] > 0)
			{
				// Role type 4 is matched as role 0.
				if (r == 4)
					r = 0;
				if (getItemData(i, 1) == r || getItemData(i, 1) == 99)
				{
					if (getItemData(i, 2) == t && t < 4
							|| getItemData(i, 2) == -1 && t == 4)
					{
						temp[options] = (byte) i;
						options++;
					}
				}
			}
		}
		if (options > 0)
		{
			parsedOptions = new byte[options];
			for (int i = 0; i < options; i++)
			{
				parsedOptions[i] = temp[i];
			}
		}
		return parsedOptions;
	}

	void applyToSprite(Sprite sprite, int direction)
	{
		sprite.setDirection(direction);
	}

	/**
	 * A blocked sprite picks a new direction once and tries once more; if still blocked it stays
	 * put.
	 */
	void updateSprite(Sprite sprite)
	{
		if (canMove(sprite))
		{
			sprite.move(sprite.direction);
		} else
		{
			randomizeDirection(sprite, 1);
			if (canMove(sprite))
			{
				sprite.move(sprite.direction);
			}
		}
	}

	// 只绘制图片中 (x, y) 起 width*height 的区域到 (x1, y1)
	public static void drawClippedImage(Graphics g, Image src, int x1, int y1,
			int x, int y, int width, int height)
	{
		// The clip is left set. Example: source (20,10) drawn at (100,50) places the whole image
		// at (80,40).
		g.setClip(x1, y1, width, height);
		g.drawImage(src, x1 - x, y1 - y, Graphics.LEFT | Graphics.TOP);
	}

	void repaintNow()
	{
		// serviceRepaints blocks until the queued paint has run.
		repaint();
		serviceRepaints();
	}

	// 设定index的状态播放出对应的音乐
	void playMusic(int index)
	{
		// Music plays only when mapLevel is above 0; any current player is closed before a new one
		// is made.
		if (mapLevel > 0)
		{
			if (soundPlayer != null)
			{
				soundPlayer.close();
				soundPlayer = null;
			}
			String filename = null;
			switch (index)
			{
			case 1:
				filename = bgmFile;
				break;
			case 2:
				if (mapView.bossFight)
				{
					filename = "/zhandou.mid";
				} else
				{
					filename = "/zhandou.mid";
				}
				break;
			case 3:
				filename = "/logo.mid";
				break;
			}
			if (index == 3)
			{
				soundPlayer = new Dialog(filename, 1);
			} else
			{
				soundPlayer = new Dialog(filename, -1);
			}
			soundPlayer.play();
		}
	}

	/**
	 * 导入图片 默认加上 .p <BR>
	 * 按 level 对应地放在不同的文件夹下 <BR>
	 * 出错时返回 2x2 的空图片
	 * 
	 * @param filename
	 *            图片名
	 * @param level
	 *            0 根目录... 1 gameRes 2 map 3 action 4 Ui 5 fightUi 6 logo
	 * @param maskFile
	 *            附加的 .pt 图名 可为 null
	 * @return 图片
	 */
	public static Image loadImage(String filename, int level, String maskFile)
	{
		Image image = null;
		String byteFile = null, maskfilePath = null;// 默认null
		if (filename != null)
			filename = filename.toLowerCase();
		if (maskFile != null)
			maskFile = maskFile.toLowerCase();
		try
		{
			// Example: ("Caidan", 4, null) gives "/Ui/caidan.p"; the name is lowercased but the
			// folder is not. Level 2 adds neither a slash nor ".p".
			switch (level)
			{
			case 0:
				byteFile = new StringBuffer().append("/").append(filename).append(
						".p").toString();
				break;
			case 1:
				byteFile = new StringBuffer().append("/gameRes/").append(filename)
						.append(".p").toString();
				break;
			case 2:
				byteFile = new StringBuffer().append("/map").append(filename)
						.toString();
				break;
			case 3:
				byteFile = new StringBuffer().append("/action/").append(filename)
						.append(".p").toString();
				break;
			case 4:
				byteFile = new StringBuffer().append("/Ui/").append(filename)
						.append(".p").toString();
				break;
			case 5:
				byteFile = new StringBuffer().append("/fightUi/").append(filename)
						.append(".p").toString();
				break;
			case 6:
				byteFile = new StringBuffer().append("/logo/").append(filename)
						.append(".p").toString();
				break;
			}
			// 如果有组件的路径
			if (maskFile != null)
			{
				switch (level)
				{
				case 0:
					maskfilePath = new StringBuffer().append("/").append(maskFile)
							.append(".pt").toString();
					break;
				case 1:
					maskfilePath = new StringBuffer().append("/gameRes/").append(
							maskFile).append(".pt").toString();
					break;
				case 2:
					maskfilePath = new StringBuffer().append("/map").append(
							maskFile).append(".pt").toString();
					break;
				case 3:
					maskfilePath = new StringBuffer().append("/action/").append(
							maskFile).append(".pt").toString();
					break;
				case 4:
					byteFile = new StringBuffer().append("/Ui/").append(filename)
							.append(".pt").toString();
					break;
				}
			}
			Object buffImage = null;
			String key;// 缓存用的键值
			if (maskFile == null)
			{
				key = byteFile;
			} else
			{
				key = new StringBuffer().append(byteFile).append(maskfilePath)
						.toString();
			}

			if (imageCache2.containsKey(key))
			{
				buffImage = imageCache2.get(key);
				if (buffImage == null)// 如果保存后被弄成了null；
				{
					if (maskFile == null)
						image = ImageUtil.createImage(byteFile);
					else
						image = ImageUtil.createMaskedImage(byteFile, maskfilePath);
					imageCache2.put(key, image);
				} else
				{
					image = (Image) buffImage;
				}
			} else
			{
				System.out.println(new StringBuffer().append(byteFile).append(
						"  asdf fdfd ").toString());
				// ----------------------
				if (maskFile == null)
					image = ImageUtil.createImage(byteFile);
				else
					image = ImageUtil.createMaskedImage(byteFile, maskfilePath);
				// Only level 3 images are added to the cache on first load; other levels are
				// created again on every call.
				if (level == 3)// 目前只招式用缓存
					imageCache2.put(key, image);
			}
			return image;
		} catch (Exception e)
		{
			// 读取失败时用一张空白小图代替
			e.printStackTrace();
			// Any load failure yields a fresh 2x2 image, which is never cached, so the next call
			// tries the file again.
			return Image.createImage(2, 2);
		}
	}

	static Animation2 loadAnimation(String filename, String[] index,
			String[] index2)
	{
		Animation2 anim;
		String key = new StringBuffer().append("/action/").append(
				filename.toLowerCase()).append(".an").toString();
		// The cache key appends index2 through String.valueOf, which for an array gives an
		// identity string, so a lookup hits only for the same array instance, or when both calls
		// pass null.
		if (imageCache2.containsKey(new StringBuffer().append(key).append(
				index2).toString()))
		{
			anim = (Animation2) imageCache2.get(new StringBuffer().append(key)
					.append(index2).toString());
			// A cached animation whose frames were cleared is reloaded frame by frame from the
			// index names at level 3, with masks when index2 is given.
			if (anim.frames == null)
			{
				anim.frames = new Image[index.length];
				for (int i = 0; i < index.length; i++)
				{
					if (index2 == null)
						anim.frames[i] = GameScreen.loadImage(index[i], 3,
								null);
					else
						anim.frames[i] = GameScreen.loadImage(index[i], 3,
								index2[i]);
				}
			}
		} else
		{
			anim = Animation2.load(key, index, index2);
			imageCache2.put(new StringBuffer().append(key).append(index2)
					.toString(), anim);
		}
		return anim;
	}

	void clearCaches()
	{
		// 垃圾回收
		for (int i = 0; i < sprites.size(); i++)
		{
			((Sprite) sprites.elementAt(i)).release();
		}
		sprites.removeAllElements();
		effectPool.removeAllElements();
		// Drops every cached image and animation; later loads read them from files again.
		imageCache2.clear();
		ImageUtil.collectGarbage();
	}

	void paintConfirmLabels(Graphics g)
	{
		leftLabel = null;
		rightLabel = null;
		// The layout assumes a 360 by 360 screen; labels sit in the bottom corners.
		g.setClip(0, 0, 360, 360);
		int y = 360 - fontHeight;
		// States other than 34 and 35 leave both labels null.
		switch (gameState)
		{
		case 34:
			rightLabel = "是";
			leftLabel = "否";
			drawOutlinedString(g, leftLabel, 2, y - 5, 0xff00, 0, font);
			drawOutlinedString(g, rightLabel, 360
					- font.stringWidth(rightLabel) - 2, y - 5, 0xff0000, 0,
					font);
			break;
		case 35: 
			rightLabel = "退出";
			leftLabel = "确定";
			drawOutlinedString(g, leftLabel, 2, y - 5, 0xff0000, 0, font);
			drawOutlinedString(g, rightLabel, 360
					- font.stringWidth(rightLabel) - 2, y - 5, 0x00ff00, 0,
					font);
			break;
		}
	}
}
