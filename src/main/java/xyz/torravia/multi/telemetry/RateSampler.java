package xyz.torravia.multi.telemetry;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

/**
 * Cổng giảm tần số cho telemetry periodic tránh write amplification.
 *
 * Pattern: mỗi logical key có 1 counter riêng; {@code sampleEveryN(key, N)}
 * trả {@code true} đúng 1 lần trên N call. Tương tự {@code sampleMinInterval}
 * trả true nếu elapsed từ last accept >= minIntervalMs.
 */
public final class RateSampler {
    private final LongSupplier clock;
    private final ConcurrentHashMap<String, AtomicLong> counters = new ConcurrentHashMap<>();
    /**
     * Shares no state with counters, so the same key can be used by both sampling modes
     * independently.
     */
    private final ConcurrentHashMap<String, AtomicLong> lastEmitMs = new ConcurrentHashMap<>();

    public RateSampler() {
        this(System::currentTimeMillis);
    }

    public RateSampler(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Cho phép 1 trong mỗi {@code everyN} lần call của key, thread-safe qua
     * counter atomic. {@code everyN <= 1} luôn return true.
     */
    public boolean sampleEveryN(String key, int everyN) {
        // Callers can pass 1 or less to turn sampling off for that key.
        if (everyN <= 1) {
            return true;
        }
        // Counters are never removed, so each distinct key stays in the map for the sampler's
        // lifetime.
        AtomicLong counter = counters.computeIfAbsent(key, k -> new AtomicLong(0L));
        // Sample khi prev % everyN == 0 (lần đầu = 1 call đã ghi, call thứ N+1 tiếp...).
        long n = counter.getAndIncrement();
        // With everyN 10 the calls numbered 0, 10, 20... pass; counter wrap after Long.MAX_VALUE
        // calls is not handled.
        return (n % everyN) == 0L;
    }

    /**
     * Cho phép nếu thời điểm từ lần cho phép trước >= minIntervalMs. Lần gọi đầu
     * tiên luôn cho phép (lastEmit = sentinel = Long.MIN_VALUE).
     */
    public boolean sampleMinInterval(String key, long minIntervalMs) {
        if (minIntervalMs <= 0L) {
            return true;
        }
        long now = clock.getAsLong();
        // Long.MIN_VALUE means never accepted, so a clock reading of Long.MIN_VALUE itself cannot
        // be told apart.
        AtomicLong last = lastEmitMs.computeIfAbsent(key, k -> new AtomicLong(Long.MIN_VALUE));
        long prev;
        do {
            prev = last.get();
            if (prev != Long.MIN_VALUE && now - prev < minIntervalMs) {
                return false;
            }
        } while (!last.compareAndSet(prev, now));
        return true;
    }
}
