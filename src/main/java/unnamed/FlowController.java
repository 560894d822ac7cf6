/*
 * Turns a menu pick into a screen change or a server request, and turns each numbered server reply
 * into the next screen or message. handleSelection picks the item list by the menu kind fixed at
 * construction, dispatchMode routes the chosen item's command to a per-kind handler, and those
 * handlers either open a panel or dialog on the GameScreen or call requestServer with a request
 * code. handleMessage later receives that request back with a reply byte and acts on it, often
 * ending with resetState. Request data travels through static GameState fields filled before the
 * request and read or cleared by the reply.
 */
package unnamed;

import java.util.Vector;

// Coordinates menu-to-action flow and processes server-response callbacks.
public final class FlowController {
	/**
	 * Shared GameScreen whose session, panel, dialog, overlay and popup fields the handlers read
	 * or replace.
	 */
	private GameScreen controller;
	/**
	 * Menu kind, 0 to 4, set at construction; it decides which list handleSelection indexes and
	 * which handler dispatchMode calls. Any other value leaves the item list null, so a selection
	 * only resets.
	 */
	private byte mode;
	/**
	 * Message shown in a popup for command -60 in kind 1 and command 120 in kind 2.
	 */
	private String pendingText = "TODO: Need add codes to get some props.";

	/**
	 * When set, handleSelection skips the menu lists and treats its argument as a projectile index
	 * on the main entity, sending request 3004 or 3007 instead.
	 */
	private boolean inTransition = false;

	public FlowController(GameScreen controller, byte mode) {
		this.controller = controller;
		this.mode = mode;
	}

	/**
	 * The argument is an index into the current menu's item list, not a menu kind; it shadows the
	 * mode field. For kind 2, index 1 and a main entity with three effects, the second effect's
	 * command goes to handleModeTwo; with index 3 the size check fails and the selection is reset.
	 */
	public final void handleSelection(byte mode) {
		if(this.inTransition) {
			HumanActor actor;
			Profile data;
			// A missing projectile at that index ends the call without resetting anything.
			if((data = (actor=this.controller.session.getMainEntity()).creature.getProjectile(mode)) == null) {
				return;
			}

			// The previous buffer's lists are cleared before it is dropped, then only key, email
			// and kind of the chosen projectile are copied into a fresh Profile.
			if(GameState.bufferA != null) {
				GameState.bufferA.clearLists();
				GameState.bufferA=null;
			}
			GameState.bufferA = new Profile();
			GameState.bufferA.key = data.key;
			GameState.bufferA.email = data.email;
			GameState.bufferA.kind = data.kind;

			// Flag 1 requests 3004 and flags 2 and 3 request 3007; handleMessage opens
			// QuestDetailScreen on reply 1 of either. Any other flag sends nothing.
			switch(data.flag) {
			case 1:
				this.controller.requestServer((byte) 0, true, true, (short)3004, GameState.pendingText);
				return;
			case 2:
			case 3:
				this.controller.requestServer((byte) 0, true, true, (short)3007, GameState.pendingText);
				return;
			}
			return;
		}

		// Stays null for kind 0, for an unknown kind and when the needed selection is missing,
		// which the size check below turns into a reset.
		Vector items = null;

		switch(this.mode) {
		case 0:
			// Kind 0 has no items, so it only clears the selection.
			this.resetState();
			break;

		case 1:
			AreaObject skill;
			// Kind 1 needs a selected skill with a game attached; that game's options become the
			// menu.
			if((skill = this.controller.session.getSelectedSkill())==null ||
				skill.game == null) {
				this.resetState();
				break;
			}
			items = skill.game.options;
			break;

		case 2:
		case 3:
			HumanActor actor;
			// Kinds 2 and 3 both use the main entity's effects as the menu.
			if(((actor=this.controller.session.getMainEntity())==null) ||
				actor.creature == null) {
				this.resetState();
				break;
			}
			items = actor.creature.effects;
			break;

		case 4:
			// Kind 4 checks the primary entity but builds its list from EntityManager rather than
			// from that entity.
			if(((actor=this.controller.session.getPrimaryEntity())==null) ||
				actor.creature == null) {
				this.resetState();
				break;
			}
			items = EntityManager.buildSocialOptions();
			break;
		}

		if(items==null || mode >= items.size()) {
			this.resetState();
			return;
		}
		// Only the item's command byte is passed on; dispatchMode reads the kind from the field.
		this.dispatchMode(((MenuItem)items.elementAt(mode)).command);
	}

	/**
	 * Routes a command code to the handler for the current kind; only kinds 1 to 4 have handlers,
	 * and kind 0 never gets here because its list is null.
	 */
	private void dispatchMode(byte mode) {
		switch(this.mode) {
		case 1:
			this.handleModeOne(mode);
			return;

		case 2:
			this.handleModeTwo(mode);
			return;

		case 3:
			this.handleModeThree(mode);
			return;

		case 4:
			this.handleModeFour(mode);
			return;
		}
	}

	/**
	 * Kind 1 commands -59 and -58 send requests 2005 and 2007, whose replies in handleMessage may
	 * remove the selected skill and open LootScreen, then reset.
	 */
	private void handleModeOne(byte mode) {
		switch(mode) {
		case -60:
			// Resetting before showing the popup clears the selection ids while keeping the new
			// dialog.
			this.resetState();
			this.controller.dialog = new PopupDialog(this.controller, this.pendingText, (byte) 0);
			break;

		case -59:
			this.controller.requestServer((byte) 0, true, true, (short)2005, GameState.pendingText);
			break;
		case -58:
			this.controller.requestServer((byte) 0, true, true, (short)2007, GameState.pendingText);
			break;
		default:
			this.resetState();
			break;
		}
	}

	/**
	 * Kind 2 commands map one to one onto request codes, each with its reply case in
	 * handleMessage; 118 and 126 open a screen directly without a request.
	 */
	private void handleModeTwo(byte mode) {
		switch(mode) {
		case 119:
			this.controller.requestServer((byte) 0, true, true, (short)2002, GameState.pendingText);
			break;

		case 122:
			this.controller.requestServer((byte) 0, true, true, (short)2003, GameState.pendingText);
			break;

		case 124:
			this.controller.requestServer((byte) 0, true, true, (short)2001, GameState.pendingText);
			break;

		case 118:
			// GuildCreateScreen sends its own request 2008 and handles the reply in its onEvent.
			this.controller.panel = new GuildCreateScreen(this.controller);
			break;

		// Codes 117 and 127 share this path. With no dialog text the server is asked through 2017,
		// whose reply sets it and also opens DialogScreen. With a text, DialogScreen opens at once.
		// The main entity is assumed non-null, unlike in handleSelection.
		case 117:
		case 127:
			if(StringUtil.isBlank(this.controller.session.getMainEntity().creature.footerText)) {
				this.controller.requestServer((byte) 0, true, true, (short)2017, GameState.pendingText);
				break;
			}
			this.controller.panel = new DialogScreen(this.controller);
			break;

		case 116:
			this.controller.requestServer((byte) 0, true, true, (short)2018, GameState.pendingText);
			break;

		case 120:
			// Same reset-then-popup order as command -60 in kind 1.
			resetState();
			this.controller.dialog = new PopupDialog(this.controller, this.pendingText, (byte) 0);
			break;

		case 123:
			this.controller.requestServer((byte) 0, true, true, (short)3010, GameState.pendingText);
			break;

		case 125:
			this.controller.requestServer((byte) 0, true, true, (short)3001, GameState.pendingText);
			break;

		case 121:
			this.controller.requestServer((byte) 0, true, true, (short)3045, GameState.pendingText);
			break;

		case 126:
			this.controller.panel = new EntryListScreen(this.controller);
			break;
		default:
			this.resetState();
			break;
		}
	}

	/**
	 * Kind 3 shares the effect list with kind 2, but every command only clears the selection.
	 */
	private void handleModeThree(byte mode) {
		this.resetState();
	}

	/**
	 * Kind 4 acts on the primary entity, taking its stage and playerName as the target. Only -118
	 * checks that entity for null first.
	 */
	private void handleModeFour(byte mode) {
		switch(mode) {
		case -120:
			// Opens in panel2 rather than panel, so the current panel stays.
			this.controller.panel2 = new DetailScreen(this.controller,
				this.controller.session.getPrimaryEntity().creature.stage,
				this.controller.session.getPrimaryEntity().creature.playerName);
			break;

		case -118:
			if(this.controller.session.getPrimaryEntity()==null) {
				break;
			}
			// The message is kept in GameState.currentSettings; reply 1 to request 3050 in
			// handleMessage queues it and clears the field. For a target named abc the overlay
			// opens with the prefix "[PRIVATE:abc] ".
			GameState.currentSettings = new ChatMessage();
			GameState.currentSettings.senderId = GameState.profile.score;
			GameState.currentSettings.senderName = GameState.profile.name;
			GameState.currentSettings.channel = this.controller.session.getPrimaryEntity().creature.stage;
			GameState.currentSettings.targetName = this.controller.session.getPrimaryEntity().creature.playerName;
			this.controller.overlay = new Notice(this.controller, (byte) 1, new StringBuffer().append("[PRIVATE:")
				.append(GameState.currentSettings.targetName)
				.append("] ").toString(), (byte) 0);
			break;

		case -116:
			// nextSlot carries the target's stage as score and its name to the 3024 reply, which
			// clears it on reply 1.
			GameState.nextSlot = new HighScoreEntry();
			GameState.nextSlot.score = this.controller.session.getPrimaryEntity().creature.stage;
			GameState.nextSlot.playerName = this.controller.session.getPrimaryEntity().creature.playerName;
			this.controller.requestServer((byte) 0, true, true, (short)3024, GameState.pendingText);
			break;

		case 3:
			// saveVersion is set to 1 here and put back to 0 by reply 1 to request 3030.
			GameState.saveVersion = 1;
			// An existing task is cleared and replaced, with a console warning, so the single
			// static field never holds a stale task.
			if(GameState.currentTask != null) {
				System.out.println("-----Alert: you forget to clear last trade data.-----");
				GameState.currentTask.clearAll();
				GameState.currentTask = null;
			}
			GameState.currentTask = new SlotList();
			GameState.currentTask.active = true;
			GameState.currentTask.count = this.controller.session.getPrimaryEntity().creature.stage;
			GameState.currentTask.label = this.controller.session.getPrimaryEntity().creature.playerName;
			this.controller.requestServer((byte) 0, true, true, (short)3030, GameState.pendingText);
			break;

		case 4:
			// Request 3039 gets only the target's stage; reply 1 clears nextSlot.
			GameState.nextSlot = new HighScoreEntry();
			GameState.nextSlot.score = this.controller.session.getPrimaryEntity().creature.stage;
			this.controller.requestServer((byte) 0, true, true, (short)3039, GameState.pendingText);
			break;

		case 5:
			// Reply 1 to request 4003 copies nextSlot.score into the new TurnState before clearing
			// nextSlot, so nextSlot must stay set until that reply.
			GameState.nextSlot = new HighScoreEntry();
			GameState.nextSlot.score = this.controller.session.getPrimaryEntity().creature.stage;
			GameState.saveVersion = 1;
			this.controller.requestServer((byte) 0, true, true, (short)4003, GameState.pendingText);
			break;

		case 10:
			// Same setup as command 5 but with request 3054, whose reply 1 also clears nextSlot.
			GameState.nextSlot = new HighScoreEntry();
			GameState.nextSlot.score = this.controller.session.getPrimaryEntity().creature.stage;
			GameState.saveVersion = 1;
			this.controller.requestServer((byte) 0, true, true, (short)3054, GameState.pendingText);
			break;
		default:
			resetState();
			break;
		}
	}

	/**
	 * Dispatches on the request code stored in the task's version field; response is the server's
	 * reply code. Reply 2 maps to the generic error text in each case that handles it. Codes not
	 * listed, and forwarding codes with no panel open, are ignored.
	 */
	public final void handleMessage(HttpRequestTask request, byte response) {
		if(request == null) {
			return;
		}
		switch(request.version) {
		// Cases without a trailing resetState, such as this one, leave the selection ids set after
		// the reply.
		case 2001:
			switch(response) {
			case 1:
				this.controller.panel = new ShopBrowseScreen(this.controller);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			return;

		case 2002:
			switch(response) {
			case 1:
				// A main entity with no hazards gets a prompt instead of SkillScreen.
				if(this.controller.session.getMainEntity().creature.hazardCount() <= 0) {
					resetState();
					this.controller.dialog = new PopupDialog(this.controller, GameText.confirmPrompt((byte) 42), (byte) 0);
					break;
				}
				this.controller.panel = new SkillScreen(this.controller);
				break;
			case 2:
				resetState();
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			return;

		case 2003:
			switch(response) {
			case 1:
				// TrainScreen opens if either value is positive: with particleCount 0 and
				// lastInput 2 it still opens; only both at or below 0 give the prompt.
				if(this.controller.session.getMainEntity().creature.particleCount() <= 0 && GameState.lastInput <= 0) {
					resetState();
					this.controller.dialog = new PopupDialog(this.controller, GameText.confirmPrompt((byte) 42), (byte) 0);
					break;
				}
				this.controller.panel = new TrainScreen(this.controller);
				break;
			case 2:
				resetState();
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			return;

		case 2005:
			switch(response) {
			case 1:
				// The selected skill is read here, before resetState below sets selectedSkillId to
				// 0.
				if(this.controller.session.getSelectedSkill().game.enabled) {
					this.controller.session.removeSkill(this.controller.session.getSelectedSkill());
				}
				this.controller.panel = new LootScreen(this.controller, false);
				break;

			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;

			case 3:
				this.controller.panel = new LootScreen(this.controller, false);
				break;
			}

			resetState();
			return;

		case 2007:
			switch(response) {
			case 1:
				if(this.controller.session.getSelectedSkill().game.enabled) {
					this.controller.session.removeSkill(this.controller.session.getSelectedSkill());
				}
				this.controller.panel = new LootScreen(this.controller, false);
				break;

			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;

			case 3:
				// Replies 3 to 6 differ only in the second argument to learnRequirementText; reply
				// 7 uses first argument 1 with GameState.bonus as text.
				this.controller.dialog = new PopupDialog(this.controller, GameText.learnRequirementText((byte) 0, (byte) 2, null), (byte) 0);
				break;
			case 4:
				this.controller.dialog = new PopupDialog(this.controller, GameText.learnRequirementText((byte) 0, (byte) 1, null), (byte) 0);
				break;
			case 5:
				this.controller.dialog = new PopupDialog(this.controller, GameText.learnRequirementText((byte) 0, (byte) 3, null), (byte) 0);
				break;
			case 6:
				this.controller.dialog = new PopupDialog(this.controller, GameText.learnRequirementText((byte) 0, (byte) 10, null), (byte) 0);
				break;
			case 7:
				this.controller.dialog = new PopupDialog(this.controller, GameText.learnRequirementText((byte) 1, (byte) -1, String.valueOf(GameState.bonus)), (byte) 0);
				break;
			case 8:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 40), (byte) 0);
				break;
			case 9:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 68), (byte) 0);
				break;
			}
			resetState();
			return;

		case 2013:
			// Codes 2013, 2015 and 3006 belong to the open panel, which gets the reply unchanged.
			if(this.controller.panel != null) {
					this.controller.panel.onEvent(request, response);
				return;
			}
			break;

		case 2015:
			if(this.controller.panel != null) {
					this.controller.panel.onEvent(request, response);
				return;
			}
			break;

		case 2017:
			switch(response) {
			case 1:
				this.controller.panel = new DialogScreen(this.controller);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			return;

		case 2018:
			switch(response) {
			case 1:
				this.controller.panel = new TransporterScreen(this.controller, (byte) 0);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			resetState();
			return;

		case 3001:
			switch(response) {
			case 1:
				this.controller.panel = new BagScreen(this.controller, (byte) 2);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			return;

		case 3004:
			switch(response) {
			case 1:
				// Reply 1 keeps the selection while QuestDetailScreen opens; replies 2 and 3 reset
				// first.
				this.controller.panel = new QuestDetailScreen(this.controller, (byte) 1, true);
				break;
			case 2:
				resetState();
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				resetState();
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 8), (byte) 0);
				break;
			}
			return;

		case 3006:
			if(this.controller.panel != null) {
					this.controller.panel.onEvent(request, response);
				return;
			}
			break;

		case 3007:
			switch(response) {
			case 1:
				this.controller.panel = new QuestDetailScreen(this.controller, (byte) 3, false);
				break;
			case 2:
				resetState();
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				resetState();
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 9), (byte) 0);
				break;
			}
			return;

		case 3010:
			switch(response) {
			case 1:
				this.controller.panel = new EquipmentScreen(this.controller, (byte) 3);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			resetState();
			return;

		case 3024:
			switch(response) {
			case 1:
				// Reply 1 drops the entry built by command -116; other replies keep nextSlot until
				// it is next replaced.
				GameState.nextSlot = null;
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 28), (byte) 0);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 29), (byte) 0);
				break;
			case 4:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 27), (byte) 0);
				break;
			case 5:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 31), (byte) 0);
				break;
			}
			resetState();
			return;

		case 3030:
			switch(response) {
			case 1:
				// Reply 1 clears the stored lists and labels, shows a waiting alert and chains
				// request 3032 with first argument 2 and both flags false; the resetState below
				// still runs once that request is sent.
				GameState.saveVersion = 0;
				GameState.timer = 0;
				if(GameState.listE != null) {
					GameState.listE.removeAllElements();
				}
				if(GameState.listB != null) {
					GameState.listB.removeAllElements();
				}
				GameState.listB = null;
				GameState.labels = null;
				GameState.nextSlot = null;
				this.controller.dialog = new WaitingAlert(this.controller, (byte) 1);
				this.controller.requestServer((byte) 2, false, false, (short)3032, GameState.pendingText);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 43), (byte) 0);
				break;
			}
			resetState();
			return;

		case 3039:
			switch(response) {
			case 1:
				GameState.nextSlot = null;
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 60), (byte) 0);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 43), (byte) 0);
				break;
			case 4:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 57), (byte) 0);
				break;
			case 5:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 56), (byte) 0);
				break;
			case 6:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 27), (byte) 0);
				break;
			case 7:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 58), (byte) 0);
				break;
			case 8:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 59), (byte) 0);
				break;
			}
			resetState();
			return;

		case 3045:
			switch(response) {
			case 1:
				this.controller.panel = new InventoryScreen(this.controller);
				break;
			case 2:
				resetState();
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			return;

		case 3050:
			switch(response) {
			case 1:
				ChatMessageQueue.addMessage((byte) 1, GameState.currentSettings);
				GameState.currentSettings = null;
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			resetState();
			// Ends in break rather than return, with the same effect since nothing follows the
			// switch.
			break;

		case 3054:
			switch(response) {
			case 1:
				GameState.nextSlot = null;
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 60), (byte) 0);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.controller.dialog = new PopupDialog(this.controller, GameText.confirmPrompt((byte) 36), (byte) 0);
				break;
			case 4:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 73), (byte) 0);
				break;
			case 5:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 75), (byte) 0);
				break;
			case 6:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 74), (byte) 0);
				break;
			case 7:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 78), (byte) 0);
				break;
			}
			resetState();
			return;

		case 4003:
			switch(response) {
			case 1:
				GameState.inventory = new TurnState();
				// nextSlot.score is read before nextSlot is cleared below; reversing the two steps
				// would throw a NullPointerException.
				GameState.inventory.turn = GameState.nextSlot.score;
				GameState.inventory.active = true;
				GameState.inventory.phase = 0;
				GameState.nextSlot = null;
				this.controller.dialog = new WaitingAlert(this.controller, (byte) 2);
				this.controller.requestServer((byte) 2, false, false, (short)4007, GameState.pendingText);
				break;
			case 2:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 43), (byte) 0);
				break;
			case 4:
				this.controller.dialog = new PopupDialog(this.controller, GameText.errorMessage((byte) 81), (byte) 0);
				break;
			}
			resetState();
			return;
		}
	}

	/**
	 * Clears the selected tile, NPC and player ids and the popup. The panel and dialog are left
	 * untouched.
	 */
	public final void resetState() {
		controller.session.selectedSkillId = 0;
		controller.session.mainEntityId = 0;
		controller.session.primaryEntityId = 0;
		controller.popup = null;
	}
}
