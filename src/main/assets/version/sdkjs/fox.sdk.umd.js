/* foxsdk.js: the page's side of the native bridge. foxsdk.call(classname, action, data, callback)
   sends a call through __FOX_NATIVE_CALL__; the app answers through __FOX_NATIVE_CALLBACK__ with
   (callbackid, code, msg, data). Code "1" is progress or an event, so that callback stays; so does an
   EventListener's, whose events come with code "0". */
(function (root) {
  var callbacks = {};
  var listeners = {};
  var seq = 0;
  function parse(data) {
    try { return JSON.parse(data); } catch (e) { return data; }
  }
  root.__FOX_NATIVE_CALLBACK__ = function (id, code, msg, data) {
    var cb = callbacks[id];
    if (!cb) { return; }
    if (code !== '1' && !listeners[id]) { delete callbacks[id]; }
    cb({ code: code, msg: msg, data: parse(data) });
  };
  root.foxsdk = {
    call: function (classname, action, data, callback) {
      var id = 'cb' + (++seq) + '_' + Date.now();
      if (callback) { callbacks[id] = callback; }
      if (classname === 'EventListener') { listeners[id] = true; }
      if (typeof data !== 'string') { data = JSON.stringify(data || {}); }
      return root.__FOX_NATIVE_CALL__.call(JSON.stringify({
        classname: classname, action: action, data: data, callbackid: id
      }));
    }
  };
})(window);
