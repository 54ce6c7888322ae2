package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * The sign-in endpoints, with the paths and bodies of the app's com.telvilix.mhsdk.login requests:
 * verification code and image captcha, the login chain (digest challenge, token, account info,
 * person info), token refresh and logout (CAS-style tickets), check domain, the account's own
 * code/phone/password requests and the PC (QR code) login.
 */
class LoginApi {
    /** An image captcha is asked with ret 20001, the code the login screen checks. */
    static final int RET_CAPTCHA_REQUIRED = 20001;

    private final StubServer server;
    private final Accounts accounts;
    /** PC login keys (from a scanned QR code) confirmed by a user: key -> user id */
    private final Map<String, Long> pcLoginKeys = new HashMap<>();

    LoginApi(StubServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    void register() {
        server.route("/mhuser/fetch/verCode", this::verificationCode);
        server.route("/mhuser/captcha/create", this::createCaptcha);
        server.route("/mhuser/check/domain", this::checkDomain);
        server.route("/mhuser/check/phone", this::checkPhone);
        server.route("/mhuser/verify/verCode", this::verifyCode);
        server.route("/mhuser/reset/password", this::resetPassword);
        server.route("/mhuser/account/info", this::accountInfo);
        server.route("/mhuser/person/info", this::personInfo);
        server.route("/mhuser/logout", this::logoutNotice);
        server.route("/mhuser/pclogin/", this::pcLogin);
        server.route("/cas/v1/digest", this::digest);
        server.route("/cas/v1/tickets", this::tickets);
        server.route("/cas/v1/tianyu/tickets", this::tickets);
    }

    /** POST {phoneNumber, appkey}; headers mhsession/capcode carry an image captcha's answer. */
    private MockResponse verificationCode(Exchange ex) {
        String phone = ex.bodyString("phoneNumber");
        if (phone == null || phone.isEmpty()) {
            return Exchange.json(400, Exchange.ret(400, "phoneNumber missing"));
        }
        if (accounts.needsCaptcha(phone)
                && !accounts.solveCaptcha(ex.header("mhsession"), ex.header("capcode"), phone)) {
            return Exchange.json(200, Exchange.ret(RET_CAPTCHA_REQUIRED, "image captcha required"));
        }
        accounts.issueCode(phone);
        return Exchange.ok(null);
    }

    /** → data {image: base64 PNG, session_id} */
    private MockResponse createCaptcha(Exchange ex) {
        String[] captcha = accounts.createCaptcha();
        JsonObject data = new JsonObject();
        data.addProperty("image", renderPng(captcha[1]));
        data.addProperty("session_id", captcha[0]);
        return Exchange.ok(data);
    }

    /** POST {userName, password, device} → {domainName, changeDate}: the realm the account is in. */
    private MockResponse checkDomain(Exchange ex) {
        String user = ex.bodyString("userName");
        Accounts.Account a = user == null ? null : accounts.account(user);
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("domainName", a == null ? "" : a.realm);
        o.addProperty("changeDate", a == null ? 0 : a.createdAt);
        return Exchange.json(200, o);
    }

    /** POST {phoneNumber}: 200 when an account has that number, else 404. */
    private MockResponse checkPhone(Exchange ex) {
        String phone = ex.bodyString("phoneNumber");
        return phone != null && accounts.account(phone) != null
                ? Exchange.ok(null) : Exchange.json(404, Exchange.ret(404, "no such phone"));
    }

    /** POST {code} by a signed-in user: checks the code issued to the user's own account. */
    private MockResponse verifyCode(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        String code = ex.bodyString("code");
        String pending = accounts.pendingCode(s.account.account);
        return pending != null && pending.equals(code)
                ? Exchange.ok(null) : Exchange.json(400, Exchange.ret(400, "wrong or expired code"));
    }

    private MockResponse resetPassword(Exchange ex) {
        return ex.session(accounts) == null ? Exchange.unauthorized() : Exchange.ok(null);
    }

    /** → data {userId, account, ap (the access point host), fsServers} */
    private MockResponse accountInfo(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        JsonObject data = new JsonObject();
        data.addProperty("userId", s.account.userId);
        data.addProperty("account", s.account.account);
        data.addProperty("ap", ex.host());
        // one SIP server, on this machine (the SIP engine's stand-in registers without a network)
        JsonObject fs = new JsonObject();
        fs.addProperty("host", ex.host());
        fs.addProperty("sipPort", 6650);
        fs.addProperty("tlsPort", 6653);
        fs.addProperty("weight", 1);
        fs.addProperty("available", true);
        fs.addProperty("preferred", true);
        JsonArray fsServers = new JsonArray();
        fsServers.add(fs);
        data.add("fsServers", fsServers);
        return Exchange.ok(data);
    }

    /** → data: the person's own info */
    private MockResponse personInfo(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        Accounts.Account a = s.account;
        JsonObject data = new JsonObject();
        data.addProperty("userId", a.userId);
        data.addProperty("countryCode", a.countryCode);
        data.addProperty("mobile", a.mobile);
        data.addProperty("realName", a.realName);
        data.addProperty("nickname", a.nickname);
        data.addProperty("alias", a.alias);
        data.addProperty("avatarUrl", a.avatarUrl);
        data.addProperty("email", a.email);
        data.addProperty("signature", a.signature);
        data.addProperty("title", a.title);
        data.addProperty("department", a.department);
        return Exchange.ok(data);
    }

    /** The app's notice, before a logout, that this token's session ends: its push sockets close. */
    private MockResponse logoutNotice(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        server.push().closeToken(s.token);
        return Exchange.ok(null);
    }

    /**
     * /mhuser/pclogin/{confirm|accept|reject|kick|bind}, by a signed-in user. confirm {key} takes
     * a scanned PC login key and pushes mx.login.login_req to the user; accept/reject {key} answer
     * it; kick ends the PC session; bind {info} passes a box's binding on to the PC.
     */
    private MockResponse pcLogin(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        String action = ex.path().substring("/mhuser/pclogin/".length());
        String key = ex.bodyString("key");
        synchronized (pcLoginKeys) {
            switch (action) {
                case "confirm":
                    if (key == null || key.isEmpty()) break;
                    pcLoginKeys.put(key, s.account.userId);
                    JsonObject body = new JsonObject();
                    body.addProperty("key", key);
                    // what the app's handler reads: the key to accept or reject with, the user,
                    // and where the PC's request goes
                    body.addProperty("loginkey", key);
                    body.addProperty("userid", String.valueOf(s.account.userId));
                    JsonObject extParas = new JsonObject();
                    extParas.addProperty("req_url", "/mhuser/pclogin/accept");
                    body.add("ext_paras", extParas);
                    server.push().notifyUser(s.account.userId, "mx.login.login_req", body, null);
                    return Exchange.ok(null);
                case "accept":
                case "reject":
                    Long owner = pcLoginKeys.remove(key);
                    return owner != null && owner == s.account.userId
                            ? Exchange.ok(null) : Exchange.json(404, Exchange.ret(404, "no such PC login"));
                case "kick":
                case "bind":
                    return Exchange.ok(null);
                default:
            }
        }
        return Exchange.json(400, Exchange.ret(400, "bad PC login request"));
    }

    /**
     * POST {account (an authorisation code or a third party's ticket), extra, option}: answers
     * 401 with "WWW-Authenticate: Digest realm=.., nonce=.., userName=.." (the account the code
     * stands for), 200 when an image captcha must be solved first (headers mhsession/capcode),
     * or 404 for an unknown code.
     */
    private MockResponse digest(Exchange ex) {
        String code = ex.bodyString("account");
        if (code == null || code.isEmpty()) {
            return Exchange.json(400, Exchange.ret(400, "account missing"));
        }
        if (accounts.needsCaptcha(code)
                && !accounts.solveCaptcha(ex.header("mhsession"), ex.header("capcode"), code)) {
            return Exchange.json(200, Exchange.ret(RET_CAPTCHA_REQUIRED, "image captcha required"));
        }
        String[] c = accounts.challenge(code);
        if (c == null) {
            return Exchange.json(404, Exchange.ret(404, "unknown authorization code"));
        }
        return Exchange.json(401, Exchange.ret(401, "digest required"))
                .setHeader("WWW-Authenticate",
                        "Digest realm=\"" + c[0] + "\", nonce=\"" + c[1] + "\", userName=\"" + c[2] + "\"");
    }

    /**
     * POST /cas/v1/tickets (and /cas/v1/tianyu/tickets) with "Authorization: Digest ..." signs in:
     * → {token, refreshToken}, or 401 for a wrong, used or expired code.
     * POST /cas/v1/tickets/{refreshToken} → a new {token, refreshToken}, or 498 for an unknown one.
     * DELETE /cas/v1/tickets/{refreshToken} logs out: the ticket and its tokens end.
     */
    private MockResponse tickets(Exchange ex) {
        String path = ex.path();
        String tgt = path.startsWith("/cas/v1/tickets/") ? path.substring("/cas/v1/tickets/".length()) : "";
        if (tgt.isEmpty()) {
            if (!"POST".equals(ex.method())) return Exchange.json(405, Exchange.ret(405, "POST only"));
            Accounts.Account a = accounts.verifyDigest(ex.header("Authorization"));
            if (a == null) return Exchange.json(401, Exchange.ret(401, "wrong or used code"));
            return tokenAnswer(accounts.issueToken(a, null));
        }
        if ("DELETE".equals(ex.method())) {
            return accounts.deleteTgt(tgt) ? Exchange.ok(null) : Exchange.json(404, Exchange.ret(404, "no such ticket"));
        }
        Accounts.Session s = accounts.refresh(tgt);
        return s == null ? Exchange.json(498, Exchange.ret(498, "refresh token invalid")) : tokenAnswer(s);
    }

    private static MockResponse tokenAnswer(Accounts.Session s) {
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("token", s.token);
        o.addProperty("refreshToken", s.tgt);
        o.addProperty("userId", s.account.userId);
        return Exchange.json(200, o);
    }

    /** 3x5 pixel glyphs of the digits, a row of 3 bits each (no fonts needed on the machine). */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The captcha's digits drawn on a small PNG, base64-encoded. */
    private static String renderPng(String digits) {
        final int scale = 5;
        BufferedImage image = new BufferedImage(digits.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < digits.length(); i++) {
            int[] glyph = DIGITS[digits.charAt(i) - '0'];
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 3; col++)
                    if ((glyph[row] & (4 >> col)) != 0)
                        for (int dx = 0; dx < scale; dx++)
                            for (int dy = 0; dy < scale; dy++)
                                image.setRGB(scale + (i * 4 + col) * scale + dx, scale + row * scale + dy, 0x333333);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
