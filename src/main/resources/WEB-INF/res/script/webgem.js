/*
 * Remote GEM client: a widget's change goes to /gem/s/set with the action its element carries
 * plus the value; a JSON answer updates the widget, a page answer replaces the page. While the
 * footer's refresh is on, /gem/s/poll is asked for the screen's values every pollint ms.
 */
(function ($) {
  var SET = '/gem/s/set', POLL = '/gem/s/poll', LOGIN = '/gem/l/login', LOGOUT = '/gem/l/logout';
  var pollTimer = null, sliding = false;

  function setValue(el, value) {
    var $el = $(el);
    if ($el.is(':checkbox')) {
      $el.prop('checked', value === true || value === 1 || value === 'true' || value === '1');
      if ($el.data('mobile-checkboxradio')) { $el.checkboxradio('refresh'); }
    } else if ($el.is('select')) {
      $el.val(String(value));
      if ($el.data('mobile-selectmenu')) { $el.selectmenu('refresh'); }
    } else if ($el.hasClass('gemslider')) {
      if (sliding) { return; }
      $el.val(value).attr('data-prev', value);
      if ($el.data('mobile-slider')) { $el.slider('refresh'); }
    } else {
      $el.val(value);
    }
  }

  function showAnswer(el, text) {
    if (!text) { return; }
    if (text.charAt(0) === '{') {
      var json = JSON.parse(text);
      if (json.value !== undefined) { setValue(el, json.value); }
    } else {
      document.open();
      document.write(text);
      document.close();
    }
  }

  function send(el, value) {
    $.ajax({ url: SET, type: 'POST', dataType: 'text',
             data: $(el).attr('action') + '&value=' + encodeURIComponent(value) })
      .done(function (text) { showAnswer(el, text); });
  }

  function updateTable(table, cells) {
    var show = function (cell, value) { $(cell).text(value === undefined ? ' - ' : value); };
    if (table.find('thead.horz').length > 0) {
      table.find('tbody td').each(function (i) { show(this, cells[i]); });
    } else {
      var rows = table.find('tbody tr'), columns = rows.length;
      rows.each(function (c) {
        $(this).find('td').each(function (r) { show(this, cells[r * columns + c]); });
      });
    }
  }

  function poll(flag) {
    clearTimeout(pollTimer);
    $.ajax({ url: POLL, type: 'POST', dataType: 'text', data: flag === undefined ? {} : { poll: flag } })
      .done(function (text) {
        if (!text) { return; }
        var json = JSON.parse(text);
        $.each(json.data, function (i, p) {
          var el = $('#w' + p.id);
          if (p.type === 6) { updateTable(el, p.value); } else { setValue(el, p.value); }
        });
        pollTimer = setTimeout(function () { poll(); }, json.pollint);
      });
  }

  $(document).on('change', 'input.gemcheck', function () {
    send(this, this.checked ? 'true' : 'false');
  });
  $(document).on('change', 'select.gemselect', function () {
    send(this, $(this).val());
  });
  $(document).on('slidestart', 'input.gemslider', function () { sliding = true; });
  $(document).on('slidestop change', 'input.gemslider', function (e) {
    if (e.type === 'slidestop') { sliding = false; }
    if (sliding || String($(this).val()) === String($(this).attr('data-prev'))) { return; }
    $(this).attr('data-prev', $(this).val());
    send(this, $(this).val());
  });
  $(document).on('click', 'button.gembutton, button.gempage-button', function (e) {
    e.preventDefault();
    send(this, 'true');
  });
  $(document).on('click', 'a.gemrefresh', function (e) {
    e.preventDefault();
    var on = !$(this).hasClass('rRefreshActivated');
    $(this).toggleClass('rRefreshActivated', on);
    if (on) { poll('true'); } else { clearTimeout(pollTimer); poll('false'); }
  });
  $(document).on('click', 'a.gemlogout', function (e) {
    e.preventDefault();
    $.ajax({ url: LOGOUT, type: 'POST' }).always(function () { window.location.href = '/gem'; });
  });
  $(document).on('submit', 'form.gemsearch', function (e) { e.preventDefault(); });
  $(document).on('submit', '#gemlogin', function (e) {
    e.preventDefault();
    var form = $(this);
    $.ajaxDigest(LOGIN, { type: 'POST', username: $('#gemuser').val(), password: $('#gempassword').val() })
      .done(function () {
        // the index page may be cached: reload it when it stands at the target itself
        var target = form.attr('data-target');
        if (target === window.location.pathname) { window.location.reload(); } else { window.location.href = target; }
      })
      .fail(function () { $('.gemmessage').text('Login failed.'); });
  });

  $(function () {
    if ($('a.gemrefresh').hasClass('rRefreshActivated')) { poll(); }
  });
}(jQuery));
