/*
 * Drives battles through Game2's own update and key handling. Each test starts a battle, either a
 * random one forced by setting the map's step count or a scripted one opened through a talk, then
 * presses keys and ticks updates until it reaches a phase it can check. The phase is read from the
 * battle by reflection. The tests treat phase 1 as a hero's command menu, 3 as the item list, 6 as
 * the result, 7 as defeat, 9 as the enemies' turn and 10 as the hero list. Every wait loop is
 * capped, so a stuck battle fails an assertion instead of hanging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest extends GameTest {

    /**
     * A battle with the party of a new game; tests that change the party first call newGame and
     * fight themselves.
     */
    private BattleScene randomBattle() {
        newGame();
        return fight();
    }

    /** Walks the 20th step on the mountain road, and runs the battle until the first command. */
    private BattleScene fight() {
        enterScene(1, 4, 5, 0, 0);
        // With the count at 19, the single step below is the 20th, and that step must set
        // game.battle or the next assertion fails.
        game.scene.stepCount = 19;
        step(-1);
        BattleScene battle = game.battle;
        assertNotNull(battle);
        untilCommand(battle);
        // One paint runs the battle's drawing code before the test goes on.
        paint();
        return battle;
    }

    private int phase(BattleScene battle) {
        return number(battle, "phase");
    }

    /** Runs the battle until a hero's command menu opens or the battle is decided. */
    private void untilCommand(BattleScene battle) {
        // Stops once input is free and the phase is 1, or once the battle is won or lost (phase
        // 7); 400 updates at most.
        for (int i = 0; i < 400 && (battle.inputBlocked || phase(battle) != 1) && !battle.won && phase(battle) != 7; i++) {
            tick(1);
        }
    }

    /** Attacks the first enemy with every hero until the battle is won. */
    private void attackUntilWon(BattleScene battle) {
        for (int round = 0; round < 50 && !battle.won; round++) {
            // Two presses of 53 from the command menu give the current hero a plain attack;
            // repeating while the phase stays 1 commands each hero in turn.
            while (phase(battle) == 1 && !battle.won) {
                press(53, 53);
            }
            untilCommand(battle);
        }
        assertTrue(battle.won);
        // One more update after the win moves the battle to its result phase.
        tick(1);
        assertEquals("the result", 6, phase(battle));
    }

    @Test
    public void aRandomBattleWonByAttackingGivesItsExpAndGold() {
        BattleScene battle = randomBattle();
        // An attack of 200 ends the fight in few rounds.
        game.heroes[0].attack = 200;
        int exp = 0;
        int gold = 0;
        // The rewards are summed before the fight, while every enemy is still in the array.
        for (int i = 0; i < battle.enemies.length; i++) {
            exp += battle.enemies[i].expGain;
            gold += battle.enemies[i].moneyGain;
        }
        attackUntilWon(battle);
        paint();
        // The first result pages: the assertion expects hero 0 to receive the whole exp sum, the
        // lone member of a new game's party.
        press(53, 53);
        assertEquals(exp, game.heroes[0].exp);
        press(53);
        // A new game starts with 100 money, so the gold is added on top of it.
        assertEquals(100 + gold, Player.money);
        press(53);
        // Up to 30 updates for the battle to close and hand control back to the map screen.
        for (int i = 0; i < 30 && game.battle != null; i++) {
            tick(1);
        }
        assertNull("back on the map", game.battle);
        assertSame(game.scene, get(game, "current"));
    }

    @Test
    public void aBlowAgainstStrongerDefenceStillDoesOne() {
        BattleScene battle = randomBattle();
        // With an attack of 1 against any defence, the hit still does 1 damage.
        game.heroes[0].attack = 1;
        press(53, 53);
        // State 2 on the target is the point at which its damage is read.
        for (int i = 0; i < 20 && battle.enemies[battle.heroes[0].target].state != 2; i++) {
            tick(1);
        }
        assertEquals(1, battle.enemies[battle.heroes[0].target].damage);
    }

    @Test
    public void fleeingEitherEndsTheBattleOrPassesTheTurn() {
        BattleScene battle = randomBattle();
        // High hp and defence keep the hero alive through every enemy turn that a failed flight
        // gives away.
        game.heroes[0].hp = 30000;
        game.heroes[0].defense = 1000;
        for (int round = 0; round < 40 && game.battle != null; round++) {
            // -1 then -5 from the command menu chooses to flee.
            press(-1, -5);
            for (int i = 0; i < 12 && !battle.fleeing; i++) {
                tick(1);
            }
            // fleeResult is read as soon as fleeing is set; 1 means the flight failed and the
            // enemies act next.
            int result = battle.fleeResult;
            // Eleven updates let the flight play out before its outcome is checked.
            for (int i = 0; i < 11; i++) {
                tick(1);
            }
            if (result == 1) {
                assertEquals("the enemies' turn", 9, phase(battle));
                untilCommand(battle);
            } else {
                for (int i = 0; i < 20 && game.battle != null; i++) {
                    tick(1);
                }
            }
        }
        // Passes only when one of at most 40 attempts got away.
        assertNull("a flight got away", game.battle);
    }

    @Test
    public void theBanditCannotBeFledAndLosingToHimEndsAtTheTitle() {
        newGame();
        // Scene 1 at column 5, row 2; one step with -4 meets the bandit, and two talk pauses lead
        // into his fight.
        enterScene(1, 5, 2, 0, 0);
        step(-4);
        talk();
        press(53);
        talk();
        BattleScene battle = game.battle;
        assertTrue(battle.singleEnemyMode);
        untilCommand(battle);
        assertEquals("山贼头", battle.enemies[0].displayName);
        // With 1 hp left, the bandit's turn after the failed flight defeats the hero.
        game.heroes[0].hp = 1;
        press(-1, -5);
        for (int i = 0; i < 30 && !battle.fleeing; i++) {
            tick(1);
        }
        assertEquals("a scripted fight cannot be fled", 1, battle.fleeResult);
        untilCommand(battle);
        // One update after untilCommand stops on the loss makes phase 7 visible.
        tick(1);
        assertEquals("战斗失败", 7, phase(battle));
        // A key on the defeat screen goes to the title with no talk left open.
        press(53);
        for (int i = 0; i < 30 && game.battle != null; i++) {
            tick(1);
        }
        assertNull(game.dialog);
        assertSame(game.menuScreen, get(game, "current"));
    }

    @Test
    public void aSkillNeedsItsMpShakesTheScreenAndAddsItsPower() {
        BattleScene battle = randomBattle();
        Player hero = game.heroes[0];
        // 4 MP is below the skill's cost of 5, so choosing it shows the MP message and stays in
        // the skill list.
        hero.mp = 4;
        press(-2, -2, 53, 53);
        assertTrue("MP不足,无法使用", battle.mpLacking);
        assertEquals(4, phase(battle));
        // 53 dismisses the message; with 20 MP the same two presses cast the skill.
        press(53);
        hero.mp = 20;
        press(53, 53);
        boolean shook = false;
        Monster target = battle.enemies[battle.heroes[0].target];
        for (int i = 0; i < 40 && target.state != 2; i++) {
            tick(1);
            // The shake is collected over all updates, since it lasts only part of the attack.
            shook |= battle.shaking;
        }
        assertTrue(shook);
        assertEquals(20 - 5, hero.mp);
        // The skill's power of 20 adds to magicAttack before defence is taken off.
        assertEquals(hero.magicAttack + 20 - target.defense, target.damage);
    }

    @Test
    public void eachHeroStrikesWithTheSkillHeChoseInAScrolledList() {
        newGame();
        Player hero = game.heroes[0];
        // Eight skills, more rows than the list shows, so moving down scrolls it.
        hero.skillIds = new byte[]{6, 0, 1, 2, 3, 4, 5, 0};
        hero.skillCount = 8;
        // A second hero with 2 skills also picks one; his cursor must not change the skill hero 0
        // chose.
        game.heroes[1].joined = 1;
        game.heroes[1].skillCount = 2;
        BattleScene battle = fight();
        // -2, -2, 53 opens the skill list, and six downs put the cursor on the seventh entry, far
        // enough to scroll the first row out of view.
        press(-2, -2, 53, -2, -2, -2, -2, -2, -2);
        String shown = paintedText();
        assertFalse("the rows follow the scroll", shown.contains("毒雾"));
        assertTrue(shown.contains("天雷"));
        press(53, 53);
        // The second hero opens his list, moves one row down and casts at a target.
        press(-2, -2, 53, -2, 53, 53);
        Monster target = battle.enemies[battle.heroes[0].target];
        for (int i = 0; i < 40 && target.state != 2; i++) {
            tick(1);
        }
        // The damage must use 天雷's power of 90.
        assertEquals("天雷, not the second hero's cursor", hero.magicAttack + 90 - target.defense, target.damage);
    }

    @Test
    public void anItemHealsTheChosenHeroAndIsUsedUp() {
        BattleScene battle = randomBattle();
        game.heroes[0].hp = 10;
        // -2 then 53 from the command menu opens the item list.
        press(-2, 53);
        assertEquals("the item list", 3, phase(battle));
        assertEquals(1, game.inventoryCount);
        press(53);
        assertEquals("the hero list", 10, phase(battle));
        press(53);
        // A new game holds 2 of the first item, so one use leaves 1.
        assertEquals(1, game.items[0].count);
        for (int i = 0; i < 40 && game.heroes[0].hp == 10; i++) {
            tick(1);
        }
        // The item heals 50, applied a few updates after the choice.
        assertEquals(10 + 50, game.heroes[0].hp);
    }

    @Test
    public void enoughExpRaisesTheLevelAndTeachesASkill() {
        newGame();
        Player monk = game.heroes[2];
        // The monk is heroes[2] and joins as the party's second member, while heroes[1] stays out.
        monk.joined = 1;
        BattleScene battle = fight();
        Player hero = game.heroes[0];
        hero.attack = 200;
        // One exp short of the next level, so any win levels both heroes.
        hero.exp = hero.nextLevelExp - 1;
        monk.exp = monk.nextLevelExp - 1;
        attackUntilWon(battle);
        // Four presses page through the result and level-up messages.
        press(53, 53, 53, 53);
        assertEquals(2, hero.level);
        assertEquals(GameData.EXP_TABLE[2], hero.nextLevelExp);
        // A level adds 30 to the hero's maxHp of 120 and 20 to the monk's 150.
        assertEquals(120 + 30, hero.maxHp);
        assertEquals(2, hero.skillCount);
        assertEquals("林风升级了", battle.messages[0]);
        assertEquals("林风习得冰箭", battle.messages[1]);
        assertEquals("the party's second place is character 2", 2, monk.level);
        assertEquals(150 + 20, monk.maxHp);
        // Message 2 is the monk's level-up, so his skill message is at index 3.
        assertEquals("石虎习得冰箭", battle.messages[3]);
        assertEquals(1, game.heroes[1].level);
    }
}
