// Offline decorator: points the player at its enrollment's state URL, which the app answers on the device.
(function () {
  var src = document.currentScript ? document.currentScript.src : '';
  var match = /\/enrollment_course_activities\/([^\/?]+)\/decorator\.js/.exec(src);
  var id = match ? match[1] : '';
  window.EXCEED_ENROLLMENT = { id: id, stateUrl: '/evolve/api/v1/enrollment_course_activities/' + id };
})();
