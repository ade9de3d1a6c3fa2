package unnamed;

/**
 * Optimus, the boss of placement kind 12 (kind 5, enemyAttributes row 5): held until the fight
 * starts, then fights like a Drone and fires BossAttack type 10 shots between strikes.
 */
public class OptimusBoss extends Drone {

    /** 0 the first encounter, 1 the second Optimus of level 13. */
    public int variant;
    /** 0 held (GameLevel may move it itself), 1 fighting. */
    private int mode;
    private BossAttack attack;
    /** Absolute time (ms) of the next shot. */
    private long nextShotTime;

    public OptimusBoss(Game game, Enemy enemy, int x, int y) {
        this(game, enemy, x, y, 5, 10);
    }

    /** A held boss of the given kind (its enemyAttributes row) firing BossAttack shots of attackType. */
    protected OptimusBoss(Game game, Enemy enemy, int x, int y, int kind, int attackType) {
        super(game, enemy, x, y, kind);
        // One BossAttack is reused for every shot of this boss.
        this.attack = new BossAttack(game, this, attackType, 0);
    }

    /** Held still until setMode(1). */
    public void initState() {
        super.initState();
        // Every boss starts held; the fight starts with setMode(1) or activateBoss.
        this.setMode(0);
    }

    /** The boss sheet's ranges (LookupTables.rangesG): 0 idle, 1 walk, 2 strike. */
    protected short[][] frameRanges() {
        return LookupTables.rangesG;
    }

    /** 1 starts the fight (unfreezes and activates it); 0 holds it. */
    public void setMode(int mode) {
        this.mode = mode;
        this.frozen = mode == 0;
        this.active = mode == 1;
    }

    /** A boss spawned by an arena wave starts fighting at once. */
    public void activateBoss() {
        super.activateBoss();
        this.setMode(1);
    }

    public void update(long now) {
        // The attack updates first and always, so shots already fired keep moving while the boss
        // is held.
        this.attack.update(now);
        super.update(now);
        // nextShotTime starts at 0, so the first shot comes on the first eligible update; later
        // ones follow attackInterval ms apart.
        if (this.mode == 1 && !this.frozen && this.state == 0 && now > this.nextShotTime) {
            this.attack.startAttack();
            this.nextShotTime = now + this.attackInterval;
        }
    }
}
