package cn.com.dormetra.phonecall;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Contact ids the contact screens treat apart from the friend list: the members found in the
 * enterprise address book, and the contacts that may be called even though the contact itself
 * does not allow calls. Shared by every screen; safe to use from any thread.
 */
public class ContactWrapper {
    /**
     * Each single call is synchronized. Iterating either set still needs a synchronized block on
     * that set.
     */
    public static final Set<Long> enterpriseContactIds = Collections.synchronizedSet(new HashSet<Long>());
    public static final Set<Long> allowedContactIds = Collections.synchronizedSet(new HashSet<Long>());
}
