/* Bridge to the app: calls go through prompt() as {clz, method, args} (clz 'BrivoViaClient' or
 * 'XMLHttpRequest'); the app answers asynchronous calls with JSBridge.onCallback(callbackId, json)
 * and sends events with JSBridge.onEvent(name, data). */
var JSBridge = {
  n: 0, cb: {},
  callNative: function (clz, method, args, done) {
    var msg = {clz: clz, method: method};
    if (done) { args = args || {}; args.callbackId = ++this.n; this.cb[args.callbackId] = done; }
    if (args) msg.args = args;
    return prompt(JSON.stringify(msg));
  },
  call: function (method, args, done) { return this.callNative('BrivoViaClient', method, args, done); },
  onCallback: function (id, json) { var f = this.cb[id]; delete this.cb[id]; if (f) f(json); },
  onEvent: function (name, data) { if (App.onEvent) App.onEvent(name, data); }
};

/* The app scrolls a page to the top with $('html,body').animate(...). */
if (!window.$) window.$ = function () { return {animate: function () { window.scrollTo(0, 0); }}; };

/* Page helpers: each page is named by its path (game/detail.html -> "game/detail") and loads its
 * data from the API server at <h5_api_server>/h5/<name>, posting the page's query as JSON. */
var App = {
  query: function () {
    /* A numbered tab page (gift-3.html) is its shared page's tab: tab=3. */
    var o = {}, t = /-(\d+)\.html$/.exec(location.pathname);
    if (t) o.tab = t[1];
    location.search.replace(/[?&]([^=&]+)=([^&]*)/g, function (m, k, v) { o[k] = decodeURIComponent(v); });
    return o;
  },
  name: function () { return location.pathname.replace(/^.*\/html\//, '').replace(/(-\d+)?\.html$/, ''); },
  load: function (done) {
    var cfg = {};
    try { cfg = JSON.parse(JSBridge.call('getConfig', {})); } catch (e) {}
    JSBridge.call('DataApi', {url: (cfg.h5_api_server || '') + '/h5/' + App.name(),
        data: JSON.stringify(App.query()), page: '{}', cache: 0}, function (r) {
      r = r || {};
      done(r.data || r.result || r);
    });
  },
  el: function (tag, text, parent) {
    var e = document.createElement(tag);
    if (text) e.textContent = text;
    (parent || document.body).appendChild(e);
    return e;
  },
  /* Shows d.title and each item of d.list: name, summary, and the actions the item offers. */
  list: function (d) {
    var box = document.getElementById('list');
    box.innerHTML = '';
    if (d.title) document.getElementById('title').textContent = d.title;
    var items = d.list || [];
    if (!items.length) App.el('p', 'Nothing here yet.', box);
    for (var i = 0; i < items.length; i++) App.item(items[i], box);
  },
  item: function (it, box) {
    var row = App.el('div', null, box);
    row.className = 'item';
    App.el('b', it.name || it.title || '', row);
    if (it.summary) App.el('p', it.summary, row);
    if (it.url) App.button(row, 'Open', function () { JSBridge.call('openWindow', {url: it.url}); });
    if (it.gameId) App.button(row, 'Details', function () {
      JSBridge.call('openWindow', {url: '/game/detail.html?pageType=game_detail&gameId=' + it.gameId});
    });
    if (it.download) App.button(row, 'Download', function () { JSBridge.call('startDownloadApp', it.download); });
    /* A gift not yet started can be subscribed; a started one gives a code. */
    if (it.sceneId) App.button(row, it.subscribeValid ? 'Subscribe' : 'Get gift', function () {
      JSBridge.call(it.subscribeValid ? 'subscribeGift' : 'getGift', {giftInfo: it}, function (r) {
        var d = (r && r.data && r.data.data) || {};
        alert(!r || !r.result ? (r && r.msg) || 'Failed' : d.code ? 'Your code: ' + d.code : 'Subscribed');
      });
    });
  },
  button: function (row, label, click) { var b = App.el('button', label, row); b.onclick = click; },
  /* Game detail: shows the game and hands its download object to the native download button. */
  detail: function (d) {
    document.getElementById('title').textContent = d.name || '';
    document.getElementById('list').textContent = d.summary || '';
    if (d.download) JSBridge.call('setPackageInfo', d.download);
  },
  /* Search goes through the app's search task (the path goes on the API host): start it, then
   * poll while it runs (status 1); it ends with {status: 2, result: reply} or {status: -1}. */
  search: function () {
    JSBridge.call('searchGift', {url: '/h5/search', data: JSON.stringify({data: App.query(), page: {}})});
    var poll = setInterval(function () {
      var r = {};
      try { r = JSON.parse(JSBridge.call('getSearchResult')); } catch (e) {}
      if (r.status !== 1) { clearInterval(poll); App.list((r.result && r.result.data) || {}); }
    }, 500);
  },
  start: function (show) {
    App.load(show || App.list);
    App.onEvent = function (name) {
      if (name === 'comment_added' || name === 'gift_state_changed') App.load(show || App.list);
    };
  }
};
