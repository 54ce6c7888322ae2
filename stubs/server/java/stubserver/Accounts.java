package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's sign-in state, in memory: accounts, the verification codes it issued (printed in
 * place of an SMS), image captchas, digest challenges, tokens and their refresh tickets (TGTs).
 * All methods are synchronized: the HTTP threads of both ports share one instance.
 */
public class Accounts {
    /** How long an issued verification code stays good. */
    static final long CODE_LIFETIME_MILLIS = 5 * 60 * 1000;
    /** Code requests (or failed sign-ins) of one account after which an image captcha is asked. */
    static final int CAPTCHA_THRESHOLD = 3;
    static final long CAPTCHA_WINDOW_MILLIS = 10 * 60 * 1000;

    public static class Account {
        public final long userId;
        public final String account;
        public final String realm;
        public String countryCode = "";
        public String mobile = "";
        public String realName = "";
        public String nickname = "";
        public String alias = "";
        public String avatarUrl = "";
        public String email = "";
        public String signature = "";
        public String title = "";
        public String department = "";
        public final long createdAt = System.currentTimeMillis();

        Account(long userId, String account, String realm) {
            this.userId = userId;
            this.account = account;
            this.realm = realm;
        }
    }

    public static class Session {
        public final Account account;
        public final String token;
        public final String tgt;
        final long expiresAt;

        Session(Account account, String token, String tgt, long expiresAt) {
            this.account = account;
            this.token = token;
            this.tgt = tgt;
            this.expiresAt = expiresAt;
        }
    }

    private static class Challenge {
        final String realm;
        final String nonce;
        /** the secret the client derives for this challenge: "box" or "tianyu" */
        final String kind;

        Challenge(String realm, String nonce, String kind) {
            this.realm = realm;
            this.nonce = nonce;
            this.kind = kind;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private long tokenLifetimeMillis = 2 * 60 * 60 * 1000;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();              // account -> {code, expiresAt}
    private final Map<String, List<Long>> codeRequests = new HashMap<>();     // account -> request times
    private final Map<String, Integer> failures = new HashMap<>();            // account -> failed sign-ins
    private final Map<String, String> captchas = new HashMap<>();             // session id -> text
    private final Map<String, String> authorizationCodes = new HashMap<>();   // code -> account
    private final Map<String, String> thirdPartyTickets = new HashMap<>();    // ticket -> account
    private final Map<String, Challenge> challenges = new HashMap<>();        // account -> challenge
    private final Map<String, Session> sessions = new HashMap<>();            // token -> session
    private final Map<String, Account> tgts = new HashMap<>();                // tgt -> account

    // ---- accounts ----

    public synchronized Account account(String account) {
        return accounts.get(account);
    }

    /** The account of that name, made on first use (a first sign-in registers the number). */
    public synchronized Account ensureAccount(String account, String realm) {
        Account a = accounts.get(account);
        if (a == null) {
            a = new Account(nextUserId++, account, realm);
            if ("phone".equals(realm) && account.startsWith("00") && account.length() > 11) {
                a.countryCode = account.substring(2, account.length() - 11);
                a.mobile = account.substring(account.length() - 11);
            }
            accounts.put(account, a);
        }
        return a;
    }

    /** An authorisation code that signs a box (or a phone) in as that account, realm "box". */
    public synchronized void addAuthorizationCode(String code, String account) {
        authorizationCodes.put(code, account);
        ensureAccount(account, "box");
    }

    /** A third party's ticket that signs in as that account. */
    public synchronized void addThirdPartyTicket(String ticket, String account) {
        thirdPartyTickets.put(ticket, account);
        ensureAccount(account, "ty");
    }

    public synchronized void setTokenLifetimeMillis(long millis) {
        tokenLifetimeMillis = millis;
    }

    // ---- verification codes and image captchas ----

    /** Whether this account must solve an image captcha before it gets a code or a challenge. */
    public synchronized boolean needsCaptcha(String account) {
        List<Long> times = codeRequests.get(account);
        int recent = 0;
        if (times != null) {
            long since = System.currentTimeMillis() - CAPTCHA_WINDOW_MILLIS;
            for (Long t : times) if (t > since) recent++;
        }
        Integer failed = failures.get(account);
        return recent >= CAPTCHA_THRESHOLD || (failed != null && failed >= CAPTCHA_THRESHOLD);
    }

    /** Issues a fresh 6-digit code for the account, replacing any earlier one, and prints it. */
    public synchronized String issueCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MILLIS)});
        List<Long> times = codeRequests.get(account);
        if (times == null) codeRequests.put(account, times = new ArrayList<>());
        times.add(System.currentTimeMillis());
        StubServer.notice("verification code for %s: %s", account, code);
        return code;
    }

    /** The code still pending for the account (unused, not expired), or null: what the SMS said. */
    public synchronized String pendingCode(String account) {
        String[] c = codes.get(account);
        if (c == null) return null;
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) {
            codes.remove(account);
            return null;
        }
        return c[0];
    }

    /** Makes an image captcha; returns {session id, text}. The text is printed too. */
    public synchronized String[] createCaptcha() {
        String id = randomHex(16);
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(id, text);
        StubServer.notice("image captcha %s: %s", id, text);
        return new String[]{id, text};
    }

    /** The text of an image captcha not yet answered, or null: what its image shows. */
    public synchronized String captchaText(String sessionId) {
        return captchas.get(sessionId);
    }

    /** Checks (and uses up) an image captcha answer; a right answer also clears the counters. */
    public synchronized boolean solveCaptcha(String sessionId, String text, String account) {
        if (sessionId == null || text == null) return false;
        String expected = captchas.remove(sessionId);
        if (expected == null || !expected.equalsIgnoreCase(text.trim())) return false;
        codeRequests.remove(account);
        failures.remove(account);
        return true;
    }

    // ---- digest sign-in ----

    /**
     * A digest challenge for an authorisation code ("box") or a third party's ticket ("tianyu"):
     * returns {realm, nonce, account}, or null when the code or ticket is unknown.
     */
    public synchronized String[] challenge(String codeOrTicket) {
        boolean ticket = !authorizationCodes.containsKey(codeOrTicket);
        String account = ticket ? thirdPartyTickets.get(codeOrTicket) : authorizationCodes.get(codeOrTicket);
        if (account == null) return null;
        String realm = ticket ? "ty" : "box";
        Challenge c = new Challenge(realm, randomHex(16), ticket ? "tianyu" : "box");
        challenges.put(account, c);
        return new String[]{realm, c.nonce, account};
    }

    private static final Pattern DIGEST_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /**
     * Checks an "Authorization: Digest username=..,realm=..,nonce=..,response=.." header against
     * what this server issued: response must be md5(md5(user:realm:secret) + nonce), where the
     * secret is the verification code pending for the user, or, after a challenge, what the app
     * derives from the challenge's nonce. A match uses the code or challenge up. Returns the
     * account signed in, or null (and counts a failure).
     */
    public synchronized Account verifyDigest(String header) {
        if (header == null || !header.startsWith("Digest ")) return null;
        Map<String, String> f = new HashMap<>();
        Matcher m = DIGEST_FIELD.matcher(header.substring(7));
        while (m.find()) f.put(m.group(1), m.group(2));
        String user = f.get("username");
        String realm = f.get("realm");
        String nonce = f.get("nonce");
        String response = f.get("response");
        if (user == null || response == null) return null;

        String code = pendingCode(user);
        if (code != null && response.equals(digest(user, realm, code, nonce))) {
            codes.remove(user);
            failures.remove(user);
            return ensureAccount(user, "phone");
        }
        Challenge c = challenges.get(user);
        if (c != null && c.nonce.equals(nonce) && c.realm.equals(realm)) {
            String secret = "tianyu".equals(c.kind) ? remapDigits("13579246", nonce)
                    : user.length() >= 8 ? remapDigits(user.substring(user.length() - 8), nonce) : null;
            if (secret != null && response.equals(digest(user, realm, secret, nonce))) {
                challenges.remove(user);
                failures.remove(user);
                return ensureAccount(user, c.realm);
            }
        }
        Integer failed = failures.get(user);
        failures.put(user, failed == null ? 1 : failed + 1);
        return null;
    }

    private static String digest(String user, String realm, String secret, String nonce) {
        return md5Hex(md5Hex(user + ":" + realm + ":" + secret) + nonce);
    }

    /** Each digit of s picks that position's character of the map (the app's own derivation). */
    private static String remapDigits(String s, String digitMap) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            if (d < 0 || d > 9 || d >= digitMap.length()) return null;
            sb.append(digitMap.charAt(d));
        }
        return sb.toString();
    }

    // ---- tokens ----

    /** Signs the account in: a new token, and a new refresh ticket (TGT) unless one is given. */
    public synchronized Session issueToken(Account account, String tgt) {
        if (tgt == null) {
            tgt = "TGT-" + randomHex(24);
            tgts.put(tgt, account);
        }
        Session s = new Session(account, randomHex(32), tgt, System.currentTimeMillis() + tokenLifetimeMillis);
        sessions.put(s.token, s);
        return s;
    }

    /** A new token for a live TGT; the TGT's older tokens end. Null for an unknown TGT. */
    public synchronized Session refresh(String tgt) {
        Account account = tgts.get(tgt);
        if (account == null) return null;
        dropTokensOf(tgt);
        return issueToken(account, tgt);
    }

    /** Logout: the TGT and all its tokens end. False for an unknown TGT. */
    public synchronized boolean deleteTgt(String tgt) {
        if (tgts.remove(tgt) == null) return false;
        dropTokensOf(tgt);
        return true;
    }

    private void dropTokensOf(String tgt) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().tgt.equals(tgt)) it.remove();
        }
    }

    /** The live session of a token, or null (unknown, ended or expired). */
    public synchronized Session sessionOfToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /**
     * The session of an "Authorization: Basic base64(token:timestamp:v1)" value, the form the
     * app sends on its requests and its push identify.
     */
    public Session sessionOfAuthorization(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        return sessionOfToken(colon < 0 ? decoded : decoded.substring(0, colon));
    }

    // ---- helpers ----

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
