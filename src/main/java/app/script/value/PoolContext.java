package app.script.value;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.writer.builder.DexBuilder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The dex builder that the pools belong to: one InternedString per text, and the entry pool that
 * type lists intern their items through.
 */
public class PoolContext extends DexBuilder {

    public final StringInterner stringInterner = new StringInterner();
    public final StringPool entryPool = new StringPool(this);

    public PoolContext(Opcodes opcodes) {
        super(opcodes);
    }

    public static final class StringInterner {
        private final ConcurrentHashMap<String, InternedString> strings = new ConcurrentHashMap<>();

        public InternedString intern(String str) {
            return strings.computeIfAbsent(str, InternedString::new);
        }
    }
}
