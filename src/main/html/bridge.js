// Shared by the pages: bridge requests to the app and the calls the app makes back.
// A request is "zto:" + command + "---" + the URL-encoded JSON of its parameters.
function zto(command, params) {
	location.href = 'zto:' + command + (params ? '---' + encodeURIComponent(JSON.stringify(params)) : '');
}
function ztoGet(tag, extra) {
	var params = {type: 'get', tag: tag};
	for (var key in extra || {}) params[key] = extra[key];
	zto('getZtoJson', params);
}
function setText(id, text) {
	var el = document.getElementById(id);
	if (el) el.textContent = text;
}
function setImage(id, name) {
	var el = document.getElementById(id);
	if (el) { el.src = name ? 'images/' + name : ''; el.style.display = name ? '' : 'none'; }
}
// The app sends an answer in chunks between a start marker and '<beekeeok>'.
var received = {};
function backdatafromclent(tag, data) {
	if (data === undefined) { data = tag; tag = 'source'; }
	if (data == '<beekee200>' || data == '<obvatra200>') { received[tag] = ''; return; }
	if (data == '<beekeeok>') { setText('answer', received[tag]); return; }
	received[tag] = (received[tag] || '') + data;
}
function androidNativeCallbk(year, month, day) {
	setText('date', year + '-' + month + '-' + day);
}
function showyzm(code) { setText('yzm', code); }
function showBindNumber(number) { setText('number', number); }
function showBestImg(name) { setImage('bestimg', name); }
function showindenity(name) { setImage('indenity', name); }
function refreshFaceAndindentity(name) { setImage('faceandindentity', name); }
function showindentiyCartBack() { setText('answer', '请拍摄身份证反面'); }
