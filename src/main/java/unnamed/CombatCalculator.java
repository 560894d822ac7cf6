/*
 * Computes combat numbers for a battle from each side's hero stats and the effects of that side's
 * items. Each private sum helper walks a BattleState's items, skips those flagged stackable, looks
 * each itemId up through the static table installed by setTable, and adds the effect's weight
 * according to its element code, usually flat when flags is 1 and per mille of a stat when flags
 * is 2. The public methods combine hero stats with these sums into clamped chances, rolls drawn
 * from GameState.random, and reductions counted in thousandths. Apart from setTable, only
 * tickEffects and tickCooldowns change state, by counting down item quantities and hazard ranks.
 */
package unnamed;

public final class CombatCalculator {
    /**
     * Static lookup shared by every method that resolves an itemId to its ItemInfo2; it is null
     * until setTable runs, so any lookup before then throws NullPointerException.
     */
    private static EntityManager table;

    /**
     * Replaces the lookup for all later calls on this class, because the field is static rather
     * than held per BattleState.
     */
    public static void setTable(EntityManager newTable) {
        table = newTable;
    }

    /**
     * Returns a two-slot array in which slot 0 only receives additions and slot 1 only receives
     * subtractions, each from items whose effect element is 15. The rarity picks the slot: rarity
     * 1 reads ownState's agility, and rarity 2 reads otherState's strength.
     */
    public static int[] computeSideTotals(BattleState ownState, BattleState otherState) {
        // A null state or an empty item list returns null rather than a zeroed array, so callers
        // must handle null.
        if (ownState == null || ownState.itemCount() == 0) return null;
        int[] totals = new int[2];
        for (int i = 0; i < ownState.itemCount(); i++) {
            // Items flagged stackable are ignored by every sum in this class until tickEffects
            // clears the flag.
            if (ownState.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(ownState.getItem(i).itemId);
            // Effects of any other element contribute nothing here, as do unmatched flags,
            // category or rarity values.
            if (effect.element != 15) continue;

            switch (effect.flags) {
                case 1:
                    switch (effect.category) {
                        case 1:
                            switch (effect.rarity) {
                                case 1:
                                    // Integer division truncates: weight 50 and price 4 add 12. A
                                    // price of zero throws ArithmeticException on any branch that
                                    // divides by it.
                                    totals[0] += effect.weight / effect.price;
                                    break;
                                case 2:
                                    totals[1] -= effect.weight / effect.price;
                                    break;
                            }
                            break;
                        case 2:
                            switch (effect.rarity) {
                                case 1:
                                    // Only the hero stat is divided, because division binds
                                    // tighter than addition: weight 10, agility 30 and price 3 add
                                    // 10 + 30/6 = 15.
                                    totals[0] += effect.weight + ownState.hero.agility / (2 * effect.price);
                                    break;
                                case 2:
                                    // This is the first read of otherState, so a null otherState
                                    // fails only when an effect reaches a rarity 2 branch.
                                    totals[1] -= effect.weight + otherState.hero.strength / (2 * effect.price);
                                    break;
                            }
                            break;
                        case 3:
                            switch (effect.rarity) {
                                case 1:
                                    totals[0] += effect.weight + ownState.hero.agility / effect.price;
                                    break;
                                case 2:
                                    totals[1] -= effect.weight + otherState.hero.strength / effect.price;
                                    break;
                            }
                            break;
                    }
                    break;
                case 2:
                    // The weight is scaled by the own hero's luck in thousandths before the
                    // category switch, and the result replaces the plain weight in every category:
                    // luck 500 and weight 40 give 20.
                    int scaled = ownState.hero.luck * effect.weight / 1000;
                    switch (effect.category) {
                        case 1:
                            switch (effect.rarity) {
                                case 1:
                                    totals[0] += scaled;
                                    break;
                                case 2:
                                    totals[1] -= scaled;
                                    break;
                            }
                            break;
                        case 2:
                            switch (effect.rarity) {
                                case 1:
                                    totals[0] += scaled + ownState.hero.agility / (2 * effect.price);
                                    break;
                                case 2:
                                    totals[1] -= scaled + otherState.hero.strength / (2 * effect.price);
                                    break;
                            }
                            break;
                        case 3:
                            switch (effect.rarity) {
                                case 1:
                                    // With scaled 20, agility 30 and price 3 this adds 20 + 10 =
                                    // 30 to slot 0.
                                    totals[0] += scaled + ownState.hero.agility / effect.price;
                                    break;
                                case 2:
                                    totals[1] -= scaled + otherState.hero.strength / effect.price;
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
        return totals;
    }

    /**
     * Sums items feeding getBonusHealth. Element 19 adds weight flat or per mille of baseHealth,
     * and element 10 adds a tenth of its weight.
     */
    private static int sumAttackBonus(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 19:
                    switch (effect.flags) {
                        case 1:
                            sum += effect.weight;
                            break;
                        case 2:
                            // Per mille scaling: baseHealth 800 and weight 50 add 40.
                            sum += state.hero.baseHealth * effect.weight / 1000;
                            break;
                    }
                    break;
                case 10:
                    // The same element 10 effect also feeds the defense and special sums, through
                    // getArmorFactor rather than a tenth.
                    sum += divideByTen(effect.weight);
                    break;
            }
        }
        return sum;
    }

    /**
     * Sums for getRangeBonus when difficulty is neither 1 nor 3. Elements 16 and 20 share one rule
     * scaled by tempo, and element 10 goes through getArmorFactor.
     */
    private static int sumDefenseBonus(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 16:
                case 20:
                    switch (effect.flags) {
                        case 1:
                            sum += effect.weight;
                            break;
                        case 2:
                            sum += state.hero.tempo * effect.weight / 1000;
                            break;
                    }
                    break;
                case 10:
                    // The addition depends on the state's difficulty byte, not on anything in the
                    // effect except its weight.
                    sum += getArmorFactor(state.difficulty, effect.weight);
                    break;
            }
        }
        return sum;
    }

    /**
     * Same shape as sumDefenseBonus, but it takes elements 17 and 21 and is used by getRangeBonus
     * when difficulty is 1.
     */
    private static int sumSpecialBonusA(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 17:
                case 21:
                    switch (effect.flags) {
                        case 1:
                            sum += effect.weight;
                            break;
                        case 2:
                            sum += state.hero.tempo * effect.weight / 1000;
                            break;
                    }
                    break;
                case 10:
                    sum += getArmorFactor(state.difficulty, effect.weight);
                    break;
            }
        }
        return sum;
    }

    /**
     * Same shape again, with elements 18 and 22, and it is used by getRangeBonus when difficulty
     * is 3.
     */
    private static int sumSpecialBonusB(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 18:
                case 22:
                    switch (effect.flags) {
                        case 1:
                            sum += effect.weight;
                            break;
                        case 2:
                            sum += state.hero.tempo * effect.weight / 1000;
                            break;
                    }
                    break;
                case 10:
                    sum += getArmorFactor(state.difficulty, effect.weight);
                    break;
            }
        }
        return sum;
    }

    /**
     * Adds raw weights of element 29 effects; the physical hit and damage methods add this to the
     * attacker's accuracy.
     */
    private static int sumFlatEffectTypeA(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            if (effect.element == 29) sum += effect.weight;
        }
        return sum;
    }

    /**
     * Sums the defender's reduction used by rollAttack and rollDefense. Elements 40, 26 and 7 pass
     * through scaleByDistance with turnCounter as the distance, and element 32 is added unscaled.
     */
    private static int sumRangeEffect(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 40:
                    switch (effect.flags) {
                        case 1:
                            // A flat weight is still scaled, so its contribution shrinks as
                            // turnCounter grows.
                            sum += scaleByDistance(effect.weight, state.turnCounter);
                            break;
                        case 2:
                            sum += scaleByDistance(state.hero.vitality * effect.weight / 1000, state.turnCounter);
                            break;
                    }
                    break;
                case 26:
                    switch (effect.flags) {
                        case 1:
                            sum += scaleByDistance(effect.weight, state.turnCounter);
                            break;
                        case 2:
                            sum += scaleByDistance(state.hero.wisdom * effect.weight / 1000, state.turnCounter);
                            break;
                    }
                    break;
                case 7:
                    // Element 7 is doubled before scaling. The same effect also counts in both
                    // sumDamageReduction and sumDamageReductionB.
                    sum += scaleByDistance(twice(effect.weight), state.turnCounter);
                    break;
                case 32:
                    sum += effect.weight;
                    break;
            }
        }
        return sum;
    }

    /**
     * Added to the defender's defensePower in the physical hit methods. Element 7 is scaled by
     * difficulty and turnCounter through scaleByTypeA, and element 30 adds its raw weight.
     */
    private static int sumDamageReduction(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 7:
                    sum += scaleByTypeA(state.difficulty, state.turnCounter, effect.weight);
                    break;
                case 30:
                    sum += effect.weight;
                    break;
            }
        }
        return sum;
    }

    /**
     * Added to the attacker's own evasion in the physical hit methods. Element 7 uses
     * scaleByTypeB, and element 31 adds its raw weight.
     */
    private static int sumDamageReductionB(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 7:
                    sum += scaleByTypeB(state.difficulty, state.turnCounter, effect.weight);
                    break;
                case 31:
                    sum += effect.weight;
                    break;
            }
        }
        return sum;
    }

    /**
     * Adds raw weights of element 35 effects to the attacker's magicAccuracy in the B hit methods.
     */
    private static int sumFlatEffectTypeB(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            if (effect.element == 35) sum += effect.weight;
        }
        return sum;
    }

    /**
     * Used as part of the defender's reduction in computeCardDamage. Element 37 counts four times
     * its weight, and element 38 counts once.
     */
    private static int sumHealthEffect(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 37:
                    sum += quadruple(effect.weight);
                    break;
                case 38:
                    sum += effect.weight;
                    break;
            }
        }
        return sum;
    }

    /**
     * Added to the defender's magicDefense in the B hit methods. Element 37 counts three times
     * here, against four in sumHealthEffect, and element 39 counts once.
     */
    private static int sumHealthEffectB(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 37:
                    sum += triple(effect.weight);
                    break;
                case 39:
                    sum += effect.weight;
                    break;
            }
        }
        return sum;
    }

    /**
     * Added to the attacker's magicEvasion in the B hit methods. Element 8 is scaled through
     * scaleByTypeC, and element 36 adds its raw weight.
     */
    private static int sumHealEffect(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 8:
                    sum += scaleByTypeC(state.difficulty, state.turnCounter, effect.weight);
                    break;
                case 36:
                    sum += effect.weight;
                    break;
            }
        }
        return sum;
    }

    /**
     * Feeds minAttack. The sum starts from the hero's magicAttack, yet a null state or empty list
     * returns 0 instead. Elements 42 to 46 need a matching hero elementA or elementB, and elements
     * 49 to 55 need a matching hero status.
     */
    private static int sumEquipAttack(BattleState state) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = state.hero.magicAttack;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 41:
                    switch (effect.flags) {
                        case 1:
                            sum += effect.weight;
                            break;
                        case 2:
                            sum += state.hero.maxHitPoints * effect.weight / 1000;
                            break;
                    }
                    break;
                case 42:
                    // Both checks can pass for one effect: with elementA and elementB both 42,
                    // flags 2, weight 100 and stats 200 and 300, this adds 20 + 30 = 50.
                    if (state.hero.elementA == 42) sum += effectValue(effect, state.hero.attackElemA);
                    if (state.hero.elementB == 42) sum += effectValue(effect, state.hero.attackElemB);
                    break;
                case 43:
                    if (state.hero.elementA == 43) sum += effectValue(effect, state.hero.attackElemA);
                    if (state.hero.elementB == 43) sum += effectValue(effect, state.hero.attackElemB);
                    break;
                case 44:
                    if (state.hero.elementA == 44) sum += effectValue(effect, state.hero.attackElemA);
                    if (state.hero.elementB == 44) sum += effectValue(effect, state.hero.attackElemB);
                    break;
                case 45:
                    if (state.hero.elementA == 45) sum += effectValue(effect, state.hero.attackElemA);
                    if (state.hero.elementB == 45) sum += effectValue(effect, state.hero.attackElemB);
                    break;
                case 46:
                    if (state.hero.elementA == 46) sum += effectValue(effect, state.hero.attackElemA);
                    if (state.hero.elementB == 46) sum += effectValue(effect, state.hero.attackElemB);
                    break;
                case 49:
                    // The status branches always scale by magicAttack, so a flags 2 effect adds on
                    // top of the magicAttack already counted at the start.
                    if (state.hero.status == 49) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 50:
                    if (state.hero.status == 50) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 51:
                    if (state.hero.status == 51) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 52:
                    if (state.hero.status == 52) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 53:
                    if (state.hero.status == 53) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 54:
                    if (state.hero.status == 54) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 55:
                    if (state.hero.status == 55) sum += effectValue(effect, state.hero.magicAttack);
                    break;
            }
        }
        return sum;
    }

    /**
     * Mirrors sumEquipAttack, but uses maxMagicPoints and the defense element stats; it still starts
     * from magic.
     */
    private static int sumEquipDefense(BattleState state) {
        // As in sumEquipAttack, a null state or empty list yields 0 rather than the starting
        // magicAttack, and this result feeds maxAttack.
        if (state == null || state.itemCount() == 0) return 0;
        int sum = state.hero.magicAttack;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 41:
                    switch (effect.flags) {
                        case 1:
                            sum += effect.weight;
                            break;
                        case 2:
                            sum += state.hero.maxMagicPoints * effect.weight / 1000;
                            break;
                    }
                    break;
                case 42:
                    if (state.hero.elementA == 42) sum += effectValue(effect, state.hero.defenseElemA);
                    if (state.hero.elementB == 42) sum += effectValue(effect, state.hero.defenseElemB);
                    break;
                case 43:
                    if (state.hero.elementA == 43) sum += effectValue(effect, state.hero.defenseElemA);
                    if (state.hero.elementB == 43) sum += effectValue(effect, state.hero.defenseElemB);
                    break;
                case 44:
                    if (state.hero.elementA == 44) sum += effectValue(effect, state.hero.defenseElemA);
                    if (state.hero.elementB == 44) sum += effectValue(effect, state.hero.defenseElemB);
                    break;
                case 45:
                    if (state.hero.elementA == 45) sum += effectValue(effect, state.hero.defenseElemA);
                    if (state.hero.elementB == 45) sum += effectValue(effect, state.hero.defenseElemB);
                    break;
                case 46:
                    if (state.hero.elementA == 46) sum += effectValue(effect, state.hero.defenseElemA);
                    if (state.hero.elementB == 46) sum += effectValue(effect, state.hero.defenseElemB);
                    break;
                case 49:
                    if (state.hero.status == 49) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 50:
                    if (state.hero.status == 50) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 51:
                    if (state.hero.status == 51) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 52:
                    if (state.hero.status == 52) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 53:
                    if (state.hero.status == 53) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 54:
                    if (state.hero.status == 54) sum += effectValue(effect, state.hero.magicAttack);
                    break;
                case 55:
                    if (state.hero.status == 55) sum += effectValue(effect, state.hero.magicAttack);
                    break;
            }
        }
        return sum;
    }

    /**
     * Sums element 33 effects as flat weight or per mille of the card's hitPoints;
     * computeCardDamage adds the result to its lower bound.
     */
    private static int sumAttackModifier(BattleState state, UnitInfo2 card) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 33:
                    sum += effectValue(effect, (int)card.hitPoints);
                    break;
            }
        }
        return sum;
    }

    /**
     * Same as sumAttackModifier but scaled by magicPoints; the result goes to computeCardDamage's
     * upper bound.
     */
    private static int sumAttackModifierB(BattleState state, UnitInfo2 card) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 33:
                    sum += effectValue(effect, (int)card.magicPoints);
                    break;
            }
        }
        return sum;
    }

    /**
     * Element 34 counterpart for computeCardDamageB's lower bound, scaled by the card's hitPoints.
     */
    private static int sumDefenseModifier(BattleState state, UnitInfo2 card) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 34:
                    sum += effectValue(effect, (int)card.hitPoints);
                    break;
            }
        }
        return sum;
    }

    /**
     * Element 34 counterpart for computeCardDamageB's upper bound, scaled by the card's
     * magicPoints.
     */
    private static int sumDefenseModifierB(BattleState state, UnitInfo2 card) {
        if (state == null || state.itemCount() == 0) return 0;
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 34:
                    sum += effectValue(effect, (int)card.magicPoints);
                    break;
            }
        }
        return sum;
    }

    /**
     * Returns a value in thousandths. The attacker's boosted accuracy minus the defender's boosted
     * defensePower is clamped to 10..990 and then cut by the attacker's boosted evasion.
     */
    public static int computeHitChance(BattleState ownState, BattleState otherState) {
        int accuracy = ownState.hero.accuracy + sumFlatEffectTypeA(ownState);
        int enemyAccuracy = otherState.hero.defensePower + sumDamageReduction(otherState);
        int evasion = ownState.hero.evasion + sumDamageReductionB(ownState);
        // A difference of -50 becomes 10, and 1200 becomes 990, so a value computed here is never
        // below 10 before the evasion step.
        int baseChance = accuracy - enemyAccuracy;
        if (baseChance < 10) {
            baseChance = 10;
        } else if (baseChance > 990) {
            baseChance = 990;
        }
        // With base 200 and evasion 250 this returns 200 * 750 / 1000 = 150. An evasion over 1000
        // makes the result negative.
        return baseChance * (1000 - evasion) / 1000;
    }

    /**
     * Uses the same inputs as computeHitChance but keeps the evasion share instead of its
     * complement. Base 200 and evasion 250 give 50, which with computeHitChance's 150 makes up the
     * base, apart from truncation.
     */
    public static int computeDamage(BattleState ownState, BattleState otherState) {
        int accuracy = ownState.hero.accuracy + sumFlatEffectTypeA(ownState);
        int enemyAccuracy = otherState.hero.defensePower + sumDamageReduction(otherState);
        int evasion = ownState.hero.evasion + sumDamageReductionB(ownState);
        int baseChance = accuracy - enemyAccuracy;
        if (baseChance < 10) {
            baseChance = 10;
        } else if (baseChance > 990) {
            baseChance = 990;
        }
        return baseChance * evasion / 1000;
    }

    /**
     * Rolls a physical attack between minAttack and maxAttack, both floored at 1, then cuts it by
     * the defender's armor plus sumRangeEffect in thousandths. The result is at least 1.
     */
    public static int rollAttack(BattleState ownState, BattleState otherState) {
        int min = minAttack(ownState);
        int max = maxAttack(ownState);
        int range = max - min;
        int rolled = 0;
        if (range != 0) {
            // Math.abs of Integer.MIN_VALUE stays negative, so the remainder can be negative; the
            // floor of 1 below covers that case.
            rolled = Math.abs(GameState.random.nextInt()) % range;
        }
        // With min 5 and max 9 the remainder is 0..3, and adding min + 1 gives 6..9, so max is
        // reachable and min is not.
        if (range > 0) {
            rolled += min + 1;
        } else {
            // When range is zero or negative the roll is based on max - 1: with min and max both 5
            // the result is 4, and with min 9 and max 5 it is 4..7.
            rolled += max - 1;
        }
        if (rolled < 1) rolled = 1;
        int reduction = otherState.hero.armor + sumRangeEffect(otherState);
        // Rolled 8 with reduction 250 gives 8 * 750 / 1000 = 6. A reduction of 1000 or more drives
        // the result to 1 through the floor.
        int result = rolled * (1000 - reduction) / 1000;
        if (result < 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Uses the card's hitPoints and magicPoints as the bounds and the same random-offset scheme as
     * rollAttack. Its floors are 0 instead of 1, and the reduction comes from this same state's
     * armor and range effects.
     */
    public static int rollDefense(BattleState state, UnitInfo2 card) {
        int min = card.hitPoints;
        int max = card.magicPoints;
        int range = max - min;
        int rolled = 0;
        if (range != 0) {
            rolled = Math.abs(GameState.random.nextInt()) % range;
        }
        if (range > 0) {
            rolled += min + 1;
        } else {
            rolled += max - 1;
        }
        if (rolled < 0) rolled = 0;
        int reduction = state.hero.armor + sumRangeEffect(state);
        int result = rolled * (1000 - reduction) / 1000;
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * Floors the lower bound at 1, so rollAttack never starts from zero or a negative minimum.
     */
    private static int minAttack(BattleState state) {
        int result = state.hero.attackMin + sumEquipAttack(state);
        return result < 1 ? 1 : result;
    }

    /**
     * The upper bound comes from sumEquipDefense, not sumEquipAttack, and is also floored at 1.
     */
    private static int maxAttack(BattleState state) {
        int result = state.hero.attackMax + sumEquipDefense(state);
        return result < 1 ? 1 : result;
    }

    /**
     * Magic counterpart of computeHitChance, with the same 10..990 clamp and thousandths result,
     * built from magicAccuracy, magicDefense and magicEvasion and their element sums.
     */
    public static int computeHitChanceB(BattleState ownState, BattleState otherState) {
        int accuracy = ownState.hero.magicAccuracy + sumFlatEffectTypeB(ownState);
        int enemyAccuracy = otherState.hero.magicDefense + sumHealthEffectB(otherState);
        int evasion = ownState.hero.magicEvasion + sumHealEffect(ownState);
        int baseChance = accuracy - enemyAccuracy;
        if (baseChance < 10) {
            baseChance = 10;
        } else if (baseChance > 990) {
            baseChance = 990;
        }
        return baseChance * (1000 - evasion) / 1000;
    }

    /**
     * Magic counterpart of computeDamage, returning the evasion share of the clamped base.
     */
    public static int computeDamageB(BattleState ownState, BattleState otherState) {
        int accuracy = ownState.hero.magicAccuracy + sumFlatEffectTypeB(ownState);
        int enemyAccuracy = otherState.hero.magicDefense + sumHealthEffectB(otherState);
        int evasion = ownState.hero.magicEvasion + sumHealEffect(ownState);
        int baseChance = accuracy - enemyAccuracy;
        if (baseChance < 10) {
            baseChance = 10;
        } else if (baseChance > 990) {
            baseChance = 990;
        }
        return baseChance * evasion / 1000;
    }

    /**
     * Rolls card damage from the attacker's strength and the card's bounds, then cuts it by the
     * defender's resistance plus sumHealthEffect in thousandths. A null card returns 0.
     */
    public static int computeCardDamage(BattleState ownState, BattleState otherState, UnitInfo2 card) {
        if (card == null) return 0;
        int stat = ownState.hero.strength;
        // elementB 2 halves strength, 3 returns 0 at once, and 1 or any other value keeps full
        // strength.
        switch (card.elementB) {
            case 1:
                break;
            case 2:
                stat /= 2;
                break;
            case 3:
                return 0;
        }
        int min = stat + (int)card.hitPoints + sumAttackModifier(ownState, card);
        int max = stat + (int)card.magicPoints + sumAttackModifierB(ownState, card);
        int range = max - min;
        int rolled = 0;
        if (range != 0) {
            rolled = Math.abs(GameState.random.nextInt()) % range;
        }
        // DamageRoller.rollStat is added on top of the random offset and min. With strength 20
        // halved to 10, hitPoints 5, magicPoints 15 and no modifiers, min is 15 and range is 10.
        rolled += min + DamageRoller.rollStat(ownState.hero, card.slotA);
        // Continuing that example, with rollStat 3 the roll lands in 19..28 after the increment.
        if (range > 0) {
            rolled++;
        } else {
            rolled--;
        }
        int reduction = otherState.hero.resistance + sumHealthEffect(otherState);
        // No floor is applied, so a reduction of 1000 or more gives zero or a negative result;
        // resistance 200 on a roll of 20 gives 16.
        return rolled * (1000 - reduction) / 1000;
    }

    /**
     * Same roll as computeCardDamage but from agility, with defense modifiers for elements 34 and
     * no reduction or floor. A null card returns 0.
     */
    public static int computeCardDamageB(BattleState state, UnitInfo2 card) {
        if (card == null) return 0;
        int stat = state.hero.agility;
        // Only elementB 2 and 3 are matched, so 1 and any other value keep full agility.
        switch (card.elementB) {
            case 2:
                stat /= 2;
                break;
            case 3:
                return 0;
        }
        int min = stat + (int)card.hitPoints + sumDefenseModifier(state, card);
        int max = stat + (int)card.magicPoints + sumDefenseModifierB(state, card);
        int range = max - min;
        int rolled = 0;
        if (range != 0) {
            rolled = Math.abs(GameState.random.nextInt()) % range;
        }
        rolled += DamageRoller.rollStat(state.hero, card.slotA);
        if (range > 0) {
            // min is added after rollStat here, which gives the same total as in
            // computeCardDamage, with the final step of +1 or -1 depending on the sign of range.
            return min + rolled + 1;
        }
        return min + rolled - 1;
    }

    /**
     * baseHealth plus sumAttackBonus, floored at 0.
     */
    public static int getBonusHealth(BattleState state) {
        int result = state.hero.baseHealth + sumAttackBonus(state);
        return result < 0 ? 0 : result;
    }

    /**
     * Chooses the base stat and matching sum by difficulty: 1 uses meleeRange with
     * sumSpecialBonusA, 3 uses rangedRange with sumSpecialBonusB, and any other value uses
     * rangeBase with sumDefenseBonus. The result is floored at 0.
     */
    public static int getRangeBonus(BattleState state) {
        int result = 0;
        // The default label comes first but is still taken only when no other case matches.
        switch (state.difficulty) {
            default:
                result = state.hero.rangeBase + sumDefenseBonus(state);
                break;
            case 3:
                result = state.hero.rangedRange + sumSpecialBonusB(state);
                break;
            case 1:
                result = state.hero.meleeRange + sumSpecialBonusA(state);
                break;
        }
        return result < 0 ? 0 : result;
    }

    /**
     * Only difficulty 1 produces a value, and every other difficulty returns 0. The flag picks
     * between two level-dependent formulas, each rounded from tenths.
     */
    public static int computeHealAmount(BattleState state, boolean rounded, int base) {
        int result = 0;
        int raw;
        switch (state.difficulty) {
            case 1:
                // raw is in tenths; round half up
                if (rounded) {
                    // With level 1 and base 10 the formula gives 106050 / 1242 = 85, so the result
                    // is 8 rounded up to 9.
                    raw = (750 * base + 5 * state.hero.level * state.hero.level + 1600 * state.hero.level + 1500) * 10 / (2 * state.hero.level * state.hero.level + 640 * state.hero.level + 600);
                    result = raw / 10;
                    if (raw % 10 >= 5) result++;
                } else {
                    // With level 1 and base 10 the formula gives 25000 / 621 = 40, so the result
                    // is 4.
                    raw = 2500 * base / (state.hero.level * state.hero.level + 320 * state.hero.level + 300);
                    result = raw / 10;
                    if (raw % 10 >= 5) result++;
                }
                break;
        }
        return result < 0 ? 0 : result;
    }

    private static int twice(int value) {
        return 2 * value;
    }

    /**
     * Returns value in thousandths of a curve that approaches 1000 as value grows. For a distance
     * of zero or more, the magnitude stays below 1000: value 200 at distance 2 gives 200000 / 770
     * = 259.
     */
    private static int scaleByDistance(int value, int distance) {
        return value * 1000 / (Math.abs(value) + 85 * distance + 400);
    }

    /**
     * Type 3 returns 20 whatever the value, types 2, 4, 5 and 6 return a truncated fifth (47 gives
     * 9), and every other type returns 0.
     */
    private static int getArmorFactor(byte type, int value) {
        switch (type) {
            case 3:
                return 20;
            case 2:
                return value / 5;
            case 4:
            case 5:
            case 6:
                return value / 5;
            default:
                return 0;
        }
    }

    /**
     * Truncates toward zero, so -15 gives -1.
     */
    private static int divideByTen(int value) {
        return value / 10;
    }

    /**
     * Scales by a per-type coefficient over 20 + distance: type 1 with value 100 and distance 5
     * gives 5000 / 25 = 200. Unlisted types give 0.
     */
    private static int scaleByTypeA(byte type, int distance, int value) {
        switch (type) {
            case 1:
                return 50 * value / (20 + distance);
            case 2:
            case 4:
                return 20 * value / (20 + distance);
            case 3:
                return 180 * value / (20 + distance);
            case 5:
                return 40 * value / (20 + distance);
            case 6:
                return 30 * value / (20 + distance);
            default:
                return 0;
        }
    }

    /**
     * Matches scaleByTypeA except that type 3 uses 80 instead of 180.
     */
    private static int scaleByTypeB(byte type, int distance, int value) {
        switch (type) {
            case 1:
                return 50 * value / (20 + distance);
            case 2:
            case 4:
                return 20 * value / (20 + distance);
            case 3:
                return 80 * value / (20 + distance);
            case 5:
                return 40 * value / (20 + distance);
            case 6:
                return 30 * value / (20 + distance);
            default:
                return 0;
        }
    }

    private static int quadruple(int value) {
        return 4 * value;
    }

    private static int triple(int value) {
        return 3 * value;
    }

    /**
     * Only types 2, 4, 5 and 6 give a value, so types 1 and 3, as well as unlisted types, give 0.
     */
    private static int scaleByTypeC(byte type, int distance, int value) {
        switch (type) {
            case 2:
            case 4:
                return 50 * value / (20 + distance);
            case 5:
                return 40 * value / (20 + distance);
            case 6:
                return 30 * value / (20 + distance);
            default:
                return 0;
        }
    }

    /**
     * Flags 1 returns the flat weight, flags 2 returns the given stat in thousandths (1200 with
     * weight 250 gives 300), and any other flags value returns 0.
     */
    private static int effectValue(ItemInfo2 item, int hp) {
        int result = 0;
        switch (item.flags) {
            case 1:
                result = item.weight;
                break;
            case 2:
                result = hp * item.weight / 1000;
                break;
        }
        return result;
    }

    /**
     * Counts down each item by one tick. An item flagged stackable only has the flag cleared, so
     * it starts counting in the sums from then on, and an item that reaches quantity 0 is removed.
     */
    public static void tickEffects(BattleState state, boolean cleanup) {
        for (int i = 0; i < state.itemCount(); i++) {
            ItemInfo2 item = state.getItem(i);
            // Clearing the flag uses up this item's tick, so its quantity is not decremented in
            // the same pass.
            if (item.stackable) {
                item.stackable = false;
            } else if (item.quantity > 0) {
                item.quantity--;
                if (item.quantity == 0) {
                    // Removing at index i shifts the next item into slot i, so i is stepped back
                    // to let that next item be ticked in this pass.
                    state.removeItemAt(i);
                    i--;
                    // The local reference still holds the removed item, so its itemId stays
                    // available for the inventory when cleanup is set.
                    if (cleanup) GameState.inventory.addInt(item.itemId);
                }
            }
        }
    }

    /**
     * True as soon as any non-stackable item's effect has element 57. Lookups that return null are
     * skipped.
     */
    public static boolean hasStunEffect(BattleState state) {
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            if (effect != null && effect.element == 57) return true;
        }
        return false;
    }

    /**
     * Adds element 47 effects for rarity 1 and subtracts them for rarity 2, each as flat weight or
     * per mille of the given hp. Null lookups are skipped, as are other rarity or flags values.
     */
    public static int sumTempoBonus(BattleState state, int hp) {
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            if (effect == null || effect.element != 47) continue;

            switch (effect.rarity) {
                case 1:
                    switch (effect.flags) {
                        case 1:
                            sum += effect.weight;
                            break;
                        case 2:
                            // With hp 400 and weight 50 a rarity 1 effect adds 20, and the same
                            // effect at rarity 2 subtracts 20.
                            sum += hp * effect.weight / 1000;
                            break;
                    }
                    break;
                case 2:
                    switch (effect.flags) {
                        case 1:
                            sum -= effect.weight;
                            break;
                        case 2:
                            sum -= hp * effect.weight / 1000;
                            break;
                    }
                    break;
            }
        }
        return sum;
    }

    /**
     * Same rule as sumTempoBonus, applied to element 48 effects.
     */
    public static int sumTempoPenalty(BattleState state, int hp) {
        int sum = 0;
        for (int i = 0; i < state.itemCount(); i++) {
            if (state.getItem(i).stackable) continue;
            ItemInfo2 effect = table.findHitBox(state.getItem(i).itemId);
            switch (effect.element) {
                case 48:
                    switch (effect.rarity) {
                        case 1:
                            switch (effect.flags) {
                                case 1:
                                    sum += effect.weight;
                                    break;
                                case 2:
                                    sum += hp * effect.weight / 1000;
                                    break;
                            }
                            break;
                        case 2:
                            switch (effect.flags) {
                                case 1:
                                    sum -= effect.weight;
                                    break;
                                case 2:
                                    sum -= hp * effect.weight / 1000;
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
        return sum;
    }

    /**
     * Counts down hazards. The hazard list is never shrunk here, and a rank already at 0 stays
     * there.
     */
    public static void tickCooldowns(BattleState state) {
        for (int i = 0; i < state.hazardCount(); i++) {
            UnitInfo2 hazard = state.getHazard(i);
            // A locked hazard only has the lock cleared this pass, so its rank starts falling on
            // the next call.
            if (hazard.isLocked) {
                hazard.isLocked = false;
            } else if (hazard.rank > 0) {
                hazard.rank--;
            }
        }
    }
}
