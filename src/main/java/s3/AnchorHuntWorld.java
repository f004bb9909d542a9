/*
 * Wraps another AutoWorld and passes every call through unchanged except accepted, which also
 * rejects targets too far from the anchor or standing near a live boss the hunt is not set to
 * fight. Until configure runs, radius -1 disables the distance check. AnchorHuntJob reconfigures
 * it each tick with the anchor, hunt radius and boss mask.
 */
package s3;

public final class AnchorHuntWorld implements AutoWorld
{
	private static final int YIELD_RADIUS_PX = 100;

	private final AutoWorld delegate;
	/**
	 * Reused for every target scan in yieldsToNearbyBoss, so each call overwrites it.
	 */
	private final AutoTarget scratch = new AutoTarget();
	private int anchorX;
	private int anchorY;
	/**
	 * -1 disables the radius check; any other value is a Manhattan radius around the anchor.
	 */
	private int radiusPx = -1;
	/**
	 * Bit 2 covers levelBoss 1 and bit 4 covers every other boss level except 3.
	 */
	private int bossMask = 1;

	public AnchorHuntWorld(AutoWorld delegate)
	{
		this.delegate = delegate;
	}

	public void configure(int anchorX, int anchorY, int radiusPx, int bossMask)
	{
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.radiusPx = radiusPx;
		this.bossMask = bossMask;
	}

	@Override
	public boolean accepted(AutoTarget t)
	{
		if (t == null || !delegate.accepted(t))
		{
			return false;
		}

		// Measured from the target's first position, not its current one, e.g. anchor (100,100)
		// and first position (160,150) give 110 px.
		if (radiusPx >= 0 && dist(anchorX, anchorY, t.xFirst, t.yFirst) > radiusPx)
		{
			return false;
		}

		if (yieldsToNearbyBoss(t))
		{
			return false;
		}

		return true;
	}

	/**
	 * Rejects the target when an active, living boss not covered by bossMask stands within 100 px
	 * Manhattan of it, comparing the target's current position with the boss's first position.
	 * levelBoss 0 is not a boss here and level 3 never blocks. E.g. with mask 1 a level-1 boss 80
	 * px away blocks; mask 3 covers it, so it does not.
	 */
	private boolean yieldsToNearbyBoss(AutoTarget t)
	{
		int count = delegate.targetCount();
		for (int i = 0; i < count; i++)
		{
			if (!delegate.target(i, scratch))
			{
				break;
			}

			if (scratch.levelBoss == 0 || scratch.hp <= 0 || scratch.status == 0)
			{
				continue;
			}

			if (scratch.levelBoss == 3)
			{
				continue;
			}

			boolean covered = scratch.levelBoss == 1
				? (bossMask & 2) != 0
				: (bossMask & 4) != 0;
			if (covered)
			{
				continue;
			}

			if (dist(t.x, t.y, scratch.xFirst, scratch.yFirst) <= YIELD_RADIUS_PX)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Manhattan distance: sum of the absolute axis differences.
	 */
	private static int dist(int ax, int ay, int bx, int by)
	{
		int dx = ax - bx;
		int dy = ay - by;
		if (dx < 0)
		{
			dx = -dx;
		}

		if (dy < 0)
		{
			dy = -dy;
		}

		return dx + dy;
	}

	@Override
	public void beginTick()
	{
		delegate.beginTick();
	}

	@Override
	public boolean ready()
	{
		return delegate.ready();
	}

	@Override
	public boolean captcha()
	{
		return delegate.captcha();
	}

	@Override
	public int mapId()
	{
		return delegate.mapId();
	}

	@Override
	public int zoneId()
	{
		return delegate.zoneId();
	}

	@Override
	public int mapWidth()
	{
		return delegate.mapWidth();
	}

	@Override
	public int mapHeight()
	{
		return delegate.mapHeight();
	}

	@Override
	public int myX()
	{
		return delegate.myX();
	}

	@Override
	public int myY()
	{
		return delegate.myY();
	}

	@Override
	public boolean dead()
	{
		return delegate.dead();
	}

	@Override
	public void reviveFromDeath()
	{
		delegate.reviveFromDeath();
	}

	@Override
	public boolean bagFull()
	{
		return delegate.bagFull();
	}

	@Override
	public int hpPercent()
	{
		return delegate.hpPercent();
	}

	@Override
	public int mpPercent()
	{
		return delegate.mpPercent();
	}

	@Override
	public int targetCount()
	{
		return delegate.targetCount();
	}

	@Override
	public boolean target(int index, AutoTarget out)
	{
		return delegate.target(index, out);
	}

	@Override
	public boolean dungeonMode()
	{
		return delegate.dungeonMode();
	}

	@Override
	public boolean bossOnlyMap()
	{
		return delegate.bossOnlyMap();
	}

	@Override
	public int huntPriorityMask()
	{
		return delegate.huntPriorityMask();
	}

	@Override
	public int huntRadiusPx()
	{
		return delegate.huntRadiusPx();
	}

	@Override
	public boolean targetable(AutoTarget t)
	{
		return delegate.targetable(t);
	}

	@Override
	public int reachX()
	{
		return delegate.reachX();
	}

	@Override
	public int maxTargets()
	{
		return delegate.maxTargets();
	}

	@Override
	public int reachY()
	{
		return delegate.reachY();
	}

	@Override
	public boolean walkable(int x, int y)
	{
		return delegate.walkable(x, y);
	}

	@Override
	public boolean isTransition(int x, int y)
	{
		return delegate.isTransition(x, y);
	}

	@Override
	public int ground(int y)
	{
		return delegate.ground(y);
	}

	@Override
	public boolean walkTo(int x, int y)
	{
		return delegate.walkTo(x, y);
	}

	@Override
	public boolean canAttack(long now)
	{
		return delegate.canAttack(now);
	}

	@Override
	public boolean attack(AutoTarget t, long now)
	{
		return delegate.attack(t, now);
	}

	@Override
	public boolean hasLeader()
	{
		return delegate.hasLeader();
	}

	@Override
	public boolean leaderFocus(AutoTarget out)
	{
		return delegate.leaderFocus(out);
	}

	@Override
	public int leaderX()
	{
		return delegate.leaderX();
	}

	@Override
	public int leaderY()
	{
		return delegate.leaderY();
	}

	@Override
	public void trace(String what)
	{
		delegate.trace(what);
	}

	@Override
	public void notifyPlayer(String text)
	{
		delegate.notifyPlayer(text);
	}
}
