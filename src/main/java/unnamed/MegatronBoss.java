package unnamed;

/**
 * Megatron, the boss of placement kind 38 (kind 12, enemyAttributes row 12): held until the fight
 * starts like OptimusBoss, then fires BossAttack type 14 shots between strikes.
 */
public class MegatronBoss extends OptimusBoss {

    public MegatronBoss(Game game, Enemy enemy, int x, int y) {
        // Kind 12 selects the enemyAttributes row; type 14 selects the shots.
        super(game, enemy, x, y, 12, 14);
    }
}
