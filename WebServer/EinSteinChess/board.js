// The EinSteinChess board: draws the pieces, and (open.html / enter.html) talks to the
// client over a WebSocket: the client tells the game, a human player answers here.
var board = {
	size: 5, pieces: 6, players: 2, order: "RB", names: [], score: "0/0/0",
	pos: [], credits: [], die: "", turn: "", last: "", result: "", steps: []
};
var COLOR_NAMES = { R: "red", B: "blue", Y: "gold", G: "green" };

function $(id) { return document.getElementById(id); }

function cellName(x, y) { return String.fromCharCode(65 + x) + (y + 1); }

// The colour and number of the piece at index i of the positions.
function pieceAt(i) { return { color: board.order.charAt(Math.floor(i / board.pieces)), num: i % board.pieces + 1 }; }

function applyMove(from, to) {
	for (var i = 0; i < board.pos.length; i++) if (board.pos[i] === to) board.pos[i] = "0";
	for (var j = 0; j < board.pos.length; j++) if (board.pos[j] === from) board.pos[j] = to;
}

function draw() {
	var html = "<table>";
	for (var y = 0; y < board.size; y++) {
		html += "<tr>";
		for (var x = 0; x < board.size; x++) {
			var name = cellName(x, y), text = "", style = "";
			var i = board.pos.indexOf(name);
			if (i >= 0) {
				var p = pieceAt(i);
				text = p.num;
				style = "background:" + COLOR_NAMES[p.color] + ";color:white";
			}
			if (name === board.selected) style += ";outline:4px solid orange";
			html += '<td id="' + name + '" title="' + name + '" style="' + style + '" onclick="clicked(\'' + name + '\')">' + text + "</td>";
		}
		html += "</tr>";
	}
	$("board").innerHTML = html + "</table>";
	var info = "";
	for (var k = 0; k < board.names.length; k++)
		info += '<div><span style="color:' + COLOR_NAMES[board.order.charAt(k)] + '">&#9632;</span> ' + board.names[k]
			+ (board.credits[k] !== undefined ? " (" + (board.credits[k] / 1000).toFixed(3) + " s)" : "") + "</div>";
	$("players").innerHTML = info + "<div>W/D/L: " + board.score + "</div>";
	$("die").textContent = board.die;
	$("turn").textContent = board.turn;
	$("last").textContent = board.last;
	$("result").textContent = board.result;
}

function status(text) { $("status").textContent = text; }

// ---- the client's messages ----
var socket = null, asking = null;

function send(text) { socket.send(text); }

function onMessage(text) {
	var w = text.split(" ");
	switch (w[0]) {
	case "reset_board":
		board.pos = []; board.steps = []; board.result = ""; board.last = ""; board.die = ""; board.turn = "";
		break;
	case "set_board":
		board.size = +w[1]; board.pieces = +w[2]; board.players = +w[3]; board.pos = [];
		break;
	case "players":
		board.score = w[w.length - 1]; board.order = w[w.length - 2]; board.names = w.slice(1, w.length - 2);
		break;
	case "game_start":
		board.turn = w[1]; board.die = w[2];
		break;
	case "move":
		applyMove(w[3], w[4]);
		board.last = w.slice(1, 5).join(" ");
		board.steps.push(board.last);
		board.credits[board.order.indexOf(w[1])] = +w[7];
		board.turn = w[8]; board.die = w[9];
		break;
	case "result":
		board.score = w[w.length - 1]; board.result = w.slice(1, w.length - 1).join(" ").replace("_", " ");
		asking = null; status("");
		break;
	case "ini":
		asking = { kind: "ini", color: w[1], cells: [] };
		status("Place your pieces 1.." + board.pieces + " (" + w[1] + "): click cells in order, or Default");
		break;
	case "get":
		board.turn = w[1]; board.die = w[2]; board.pos = w.slice(3);
		asking = { kind: "get", color: w[1] };
		board.selected = null;
		status("Your move (" + w[1] + ", die " + w[2] + "): click your piece, then its target");
		break;
	case "askNum":
		var n = null;
		while (n === null || !/^\d+$/.test(n)) n = prompt("Die number (1-" + board.pieces + ")", "1");
		send("askNum " + n);
		board.die = n;
		break;
	case "drawOffer":
		send("drawOffer " + (confirm("Draw offered. Accept?") ? 1 : 0));
		break;
	case "abort":
	case "undo":
		// an accepted abort, or a refused undo after it, offers Undo or Continue; a refused abort asks the move again
		var offer = (w[0] === "abort") === (w[1] === "1");
		status(w[0] + (w[1] === "1" ? " accepted" : " refused") + (offer ? ": Undo or Continue" : ""));
		$("undo").disabled = $("continue").disabled = !offer;
		break;
	case "close":
		window.close();
		break;
	default:
		if (text.indexOf(",") >= 0) initBoard(text.split(","));
	}
	draw();
}

// The init board: PiecesNum*Players coordinates, the step count, the steps ("C d FROM TO t spent"), the credits.
function initBoard(t) {
	var n = board.pieces * board.players;
	board.pos = t.slice(0, n);
	var k = +t[n];
	board.steps = [];
	for (var i = 0; i < k; i++) {
		var s = t[n + 1 + i].split(" ");
		applyMove(s[2], s[3]);
		board.last = s.slice(0, 4).join(" ");
		board.steps.push(board.last);
	}
	board.credits = t.slice(n + 1 + k).map(Number);
}

function startCells(color) {
	var e = board.size - 1, corner = { R: [0, 0], B: [e, e], Y: [e, 0], G: [0, e] }[color];
	var dx = corner[0] === 0 ? 1 : -1, dy = corner[1] === 0 ? 1 : -1, k = 1, cells = [];
	while (k * (k + 1) / 2 < board.pieces) k++;
	for (var y = 0; y < k; y++)
		for (var x = 0; x < k - y && cells.length < board.pieces; x++)
			cells.push(cellName(corner[0] + dx * x, corner[1] + dy * y));
	return cells;
}

function clicked(name) {
	if (!asking) return;
	if (asking.kind === "ini") {
		if (startCells(asking.color).indexOf(name) < 0 || asking.cells.indexOf(name) >= 0) return;
		asking.cells.push(name);
		board.pos[board.order.indexOf(asking.color) * board.pieces + asking.cells.length - 1] = name;
		if (asking.cells.length === board.pieces) { send(asking.cells.join(" ")); asking = null; status(""); }
	} else if (asking.kind === "get") {
		var i = board.pos.indexOf(name);
		if (name === board.selected) board.selected = null;
		else if (board.selected) { send(board.selected + " " + name); asking = null; board.selected = null; status(""); }
		else if (i >= 0 && pieceAt(i).color === asking.color) board.selected = name;
	}
	draw();
}

function defaultPlace() {
	if (!asking || asking.kind !== "ini") return;
	send(startCells(asking.color).join(" "));
	asking = null; status(""); draw();
}

function connect() {
	var port = new URLSearchParams(location.search).get("ws");
	socket = new WebSocket("ws://" + location.hostname + ":" + port);
	socket.onmessage = function (e) { onMessage(e.data); };
	socket.onopen = function () { status("connected"); };
	socket.onclose = function () { status("disconnected"); };
	$("abort").onclick = function () { if (asking && asking.kind === "get") { send("abort"); asking = null; } };
	$("undo").onclick = function () { send("undo 1 0"); $("undo").disabled = $("continue").disabled = true; };
	$("continue").onclick = function () { send("continue"); $("undo").disabled = $("continue").disabled = true; status(""); };
	$("default").onclick = defaultPlace;
	draw();
}

// ---- a game record file (history.html) ----
var record = null;

function loadRecord(text) {
	var lines = text.split(/\r?\n/), steps = [];
	record = { steps: steps, at: 0 };
	lines.forEach(function (line) {
		var w = line.split(" ");
		if (w[0] !== "*") return;
		if (w[1] === "order") board.order = w[2];
		else if (w[1] === "board") { board.size = +w[2]; board.pieces = +w[3]; board.players = board.order.length; }
		else if (w[1] === "ini") record.ini = w.slice(2);
		else if (/^\d+\.$/.test(w[1])) steps.push(w.slice(2, 6));
		else if (w[1] === "Result" || w[1] === "Comment") record.result = w.slice(2).join(" ");
		else if (line.indexOf(" vs ") > 0) board.names = line.substring(2).split(" vs ");
	});
	showStep(0);
}

function showStep(at) {
	record.at = Math.max(0, Math.min(at, record.steps.length));
	board.pos = record.ini.slice();
	for (var i = 0; i < record.at; i++) applyMove(record.steps[i][2], record.steps[i][3]);
	board.last = record.at > 0 ? record.steps[record.at - 1].join(" ") : "";
	board.turn = record.at < record.steps.length ? record.steps[record.at][0] : "";
	board.die = record.at < record.steps.length ? record.steps[record.at][1] : "";
	board.result = record.at === record.steps.length ? record.result : "";
	status("step " + record.at + " / " + record.steps.length);
	draw();
}
