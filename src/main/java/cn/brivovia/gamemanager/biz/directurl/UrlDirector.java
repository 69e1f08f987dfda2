/*
 * Maps web URLs to in-app pages using the regular-expression rules in PatternRules. A single
 * instance, made on first use, registers for flex-parameter change messages and starts parsing the
 * configured rule string on a worker. The worker tasks replace the volatile rules reference, and
 * each match reads it once. handleUrl picks full or download-only matching from the referrer,
 * matchUrl tries the five categories in a fixed order, and navigate turns the winning match into
 * page-switch or download messages plus a statistics count.
 */
package cn.brivovia.gamemanager.biz.directurl;

import android.net.Uri;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlDirector implements MessageListener {

    /**
     * Created by getInstance on the first URL match; its constructor registers the listener and
     * starts the rule load at that moment.
     */
    private static UrlDirector instance = null;


    /**
     * Replaced as a whole by worker tasks and copied into a local once per match, so a match never
     * mixes lists from two rule sets; until the first parse installs rules it is null and every
     * match returns null.
     */
    private volatile PatternRules rules = null;

    void setRules(PatternRules r) {
        rules = r;
    }

    /**
     * Path for live changes: a rule string that fails to parse leaves the current rules in place.
     */
    private final void updateRules(final String rules) {
        TaskExecutor.execute(new RuleUpdateTask(this, rules));
    }

    /**
     * Path for the initial load: a null or unparsable string installs the default rules.
     */
    public void loadRules(final String data) {
        TaskExecutor.execute(new RuleParseTask(this, data));
    }

    private static final UrlDirector getInstance() {
        if (instance == null) {
            instance = new UrlDirector();
        }
        return instance;
    }


    private final UrlMatch matchDetail(final CharSequence input) {
        PatternRules localRules = rules;
        return matchPatterns(localRules == null ? null : localRules.detailPatterns, input, UrlMatch.TYPE_DETAIL);
    }

    private final UrlMatch matchNews(final CharSequence input) {
        PatternRules localRules = rules;
        return matchPatterns(localRules == null ? null : localRules.newsPatterns, input, UrlMatch.TYPE_NEWS);
    }

    private final UrlMatch matchDownload(final CharSequence input) {
        PatternRules localRules = rules;
        return matchPatterns(localRules == null ? null : localRules.downloadPatterns, input, UrlMatch.TYPE_DOWNLOAD);
    }

    private final UrlMatch matchGift(final CharSequence input) {
        PatternRules localRules = rules;
        return matchPatterns(localRules == null ? null : localRules.giftPatterns, input, UrlMatch.TYPE_GIFT);
    }

    private final UrlMatch matchSpecial(final CharSequence input) {
        PatternRules localRules = rules;
        return matchPatterns(localRules == null ? null : localRules.specialPatterns, input, UrlMatch.TYPE_SPECIAL);
    }

    /**
     * Tries the patterns in list order and stops at the first whose find() succeeds anywhere in
     * the input, taking capture group 1 as the id. A pattern with no capture group throws on
     * group(1), which is caught and leaves the result null; a group that did not take part gives a
     * null id, which isValid rejects.
     */
    private final UrlMatch matchPatterns(final List<Pattern> patterns, final CharSequence input, final int pageType) {
        UrlMatch match = null;
        try {
            if (patterns != null && input != null) {
                for (final Pattern pt : patterns) {
                    final Matcher matcher = pt.matcher(input);
                    if (matcher.find()) {
                        //  get gameId or newsId
                        final String matchedId = matcher.group(1);
                        match = new UrlMatch();
                        match.matchedId = matchedId;
                        match.pageType = pageType;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return match;
    }

    /**
     * Checks detail, news, download, gift and special in that order and returns the first valid
     * match, so a URL fitting several categories is treated as the earliest one; null when none
     * fit.
     */
    private static final UrlMatch matchUrl(final String input) {
        UrlMatch match = null;
        if (input != null) {
            final UrlDirector director = getInstance();

            match = director.matchDetail(input);
            if (UrlMatch.isValid(match)) {
                return match;
            }
            match = director.matchNews(input);
            if (UrlMatch.isValid(match)) {
                return match;
            }
            match = director.matchDownload(input);
            if (UrlMatch.isValid(match)) {
                return match;
            }
            match = director.matchGift(input);
            if (UrlMatch.isValid(match)) {
                return match;
            }
            match = director.matchSpecial(input);
            if (UrlMatch.isValid(match)) {
                return match;
            }
        }
        return null;
    }

    /**
     * Only the download rules are consulted here, for links reached from the known host.
     */
    private static final UrlMatch matchDownloadUrl(final String input) {
        if (input == null) {
            return null;
        }
        final UrlDirector director = getInstance();
        return director.matchDownload(input);
    }

    /**
     * 处理URL跳转
     */
    public static final boolean handleUrl(final String url, final String referrer) {
        boolean handledUrl = false;
        // The prefix test also admits https URLs; whether they match is up to the rules.
        if (url == null || !url.startsWith("http")) {
            // 空URL或者非http url不处理
            return false;
        }
        // Three outcomes: with no usable referrer the URL gets full matching and navigation; a
        // referrer on the known host only triggers a download request for download links; any
        // other http referrer leaves the URL unhandled and returns false.
        boolean referrerOK = (referrer != null && referrer.startsWith("http"));

        if (!referrerOK) {
            // referrer为空也继续解析URL
            handledUrl = navigate(matchUrl(url));
        } else if (isBrivoViaHost(referrer)) {
            final UrlMatch match = matchDownloadUrl(url);
            if (UrlMatch.isValid(match)) {
                // Sends the remote-download message type with the captured id, distinct from the
                // local-download message that navigate sends.
                BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, match.matchedId, 3);
                handledUrl = true;
            }
        }

        return handledUrl;
    }


    /**
     * Accepts only the http scheme and a host equal to the hard-coded domain, or ending in a dot
     * plus that domain, ignoring case. An https referrer, or a host that only ends with the domain
     * text without the dot, returns false, as does a parse error.
     */
    private static boolean isBrivoViaHost(final String url) {
        boolean isBrivoVia = false;

        if (url != null) {
            try {
                Uri uri = Uri.parse(url);

                String host = uri.getHost();
                String protocol = uri.getScheme();

                if (protocol == null || !protocol.equals("http") || host == null) {
                    return false;
                }

                if (host.equalsIgnoreCase("9game.cn")) {
                    return true;
                }

                if (host.toLowerCase().endsWith(".9game.cn")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isBrivoVia;
    }

    /**
     * Four page types build a local HTML URL with the id as a query value, pass it through the
     * app's URL mapping, send a page switch and count a statistic; the download type sends a
     * local-download message instead and records nothing.
     */
    private static final boolean navigate(final UrlMatch match) {
        boolean hasNavigated = false;
        if (UrlMatch.isValid(match)) {
            final BrivoViaClientApplication app = BrivoViaClientApplication.instance();
            if (match.pageType == UrlMatch.TYPE_DETAIL) {
                // local page
                String url = "file://" + app.getHtmlDir() + "/game/detail.html?gameId=" + match.matchedId;
                url = app.getUrlMapping().lookup(url);
                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_GAME_DETAIL, url), 3);
                
                String record = "detail_game"+"`wl`"+match.matchedId+"`";
        		StatReporter.getInstance().countStat(record);
                
                
                hasNavigated = true;
            } else if (match.pageType == UrlMatch.TYPE_NEWS) {
                String url = "file://" + app.getHtmlDir() + "/article/detail.html?id=" + match.matchedId;
                url = app.getUrlMapping().lookup(url);
                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, url), 3);
                
                String record = "detail_news"+"`wl`"+match.matchedId+"`";
        		StatReporter.getInstance().countStat(record);
                
                hasNavigated = true;
            } else if (match.pageType == UrlMatch.TYPE_DOWNLOAD) {
                app.getMessagePump().sendMessageArg1(MessageType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, match.matchedId, 3);
                hasNavigated = true;
            } else if (match.pageType == UrlMatch.TYPE_GIFT) {
                String url = "file://" + app.getHtmlDir() + "/gift/detail.html?sceneId=" + match.matchedId;
                url = app.getUrlMapping().lookup(url);
                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, url), 3);
                
                String record = "detail_gift"+"`wl`"+match.matchedId+"`";
        		StatReporter.getInstance().countStat(record);
                
                hasNavigated = true;
            } else if (match.pageType == UrlMatch.TYPE_SPECIAL) {
                // local page
                String url = "file://" + app.getHtmlDir() + "/album/detail.html?columnId=" + match.matchedId;
                url = app.getUrlMapping().lookup(url);
                app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL, url), 3);
                
                String record = "detail_topic"+"`wl`"+match.matchedId+"`";
        		StatReporter.getInstance().countStat(record);
                
                hasNavigated = true;
            }
        }
        return hasNavigated;
    }


    private UrlDirector() {
        // The initial load and later changes both install rules from executor tasks, and whichever
        // calls setRules last decides the active rules.
        BrivoViaClientApplication.instance().getMessagePump().addListener(MessageType.FLEX_PARAM_CHANGES, this);
        // 启动规则的解析
        loadRules(FlexParams.getString("url_direct_rule"));
    }

    /**
     * Built-in fallback with one anchored pattern per category, each allowing an optional
     * subdomain and capturing a run of digits as the id. For example, an http URL on that host
     * with path /game/detail_123.html?from=x yields detail id 123. If a compile fails, the lists
     * after it stay null.
     */
    static PatternRules buildDefaultRules() {
        final PatternRules result = new PatternRules();
        try {
            final String detailRule = "^http://(?:[\\w-]+\\.)?9game\\.cn/game/detail_(\\d+)\\.html.*$";
            final Pattern detailPattern = Pattern.compile(detailRule);
            result.detailPatterns = new ArrayList<Pattern>(1);
            result.detailPatterns.add(detailPattern);

            final String newsRule = "^http://(?:[\\w-]+\\.)?9game\\.cn/news/(\\d+)\\.html.*$";
            final Pattern newsPattern = Pattern.compile(newsRule);
            result.newsPatterns = new ArrayList<Pattern>(1);
            result.newsPatterns.add(newsPattern);

            // The file name must end in _2, as in downs_77_2.html giving id 77; other suffixes do
            // not match.
            final String downloadRule = "^http://(?:[\\w-]+\\.)?9game\\.cn/game/downs_(\\d+)_2\\.html.*$";
            final Pattern downloadPattern = Pattern.compile(downloadRule);
            result.downloadPatterns = new ArrayList<Pattern>(1);
            result.downloadPatterns.add(downloadPattern);

            final String giftRule = "^http://(?:[\\w-]+\\.)?9game\\.cn/personal/(\\d+)\\.html.*$";
            final Pattern giftPattern = Pattern.compile(giftRule);
            result.giftPatterns = new ArrayList<Pattern>(1);
            result.giftPatterns.add(giftPattern);

            // colmid may sit among other name=value pairs, as in special.html?a=1&colmid=42&b=2
            // giving 42; any pair before it must end with & and any after it must start with &.
            final String specialRule = "^http://(?:[\\w-]+\\.)?9game\\.cn/page/android/quality/special\\.html\\?(?:.+=.+&)*colmid=(\\d+)(?:&.+=.+)*$";
            final Pattern specialPattern = Pattern.compile(specialRule);
            result.specialPatterns = new ArrayList<Pattern>(1);
            result.specialPatterns.add(specialPattern);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onMessage(PooledMessage msg) {
        // Only the url_direct_rule key of a flex-parameter change is acted on. A null msg.obj
        // becomes the text null, which fails JSON parsing and is ignored like any malformed
        // payload.
        switch (msg.type) {
            case FLEX_PARAM_CHANGES:
                final String objStr = String.valueOf(msg.obj);
                try {
                    final JSONObject obj = new JSONObject(objStr);
                    if (obj.has("url_direct_rule")) {
                        final String urlDirectRule = obj.getString("url_direct_rule");
                        updateRules(urlDirectRule);
                    }
                } catch (JSONException e) {
                    // malformed flex params are ignored
                }
                break;
            default:
                break;
        }
    }
}
