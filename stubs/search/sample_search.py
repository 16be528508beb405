#!/usr/bin/env python3
"""Stand-in for the user's search (AI) program, for runs and tests of the client.

Speaks the client's search protocol, one line each way on stdin/stdout,
or over TCP with --connect HOST:PORT (the client's debug mode listens on port 1234).
It places its pieces in the default order and moves the die's piece (or the nearest
remaining one) with a legal step: to the corner, else a capture, else nearest the corner.
"""
import socket
import sys

COLORS = "RBYG"
size, pieces, players = 5, 6, 2


def target(color):
    e = size - 1
    return {"R": (e, e), "B": (0, 0), "Y": (0, e)}.get(color, (e, 0))


def cell(x, y):
    return "%s%d" % (chr(ord("A") + x), y + 1)


def xy(name):
    return ord(name[0]) - ord("A"), int(name[1:]) - 1


def start_cells(color):
    """The start triangle of a colour, nearest its corner first (the default order)."""
    cx, cy = target(COLORS[COLORS.index(color) ^ 1])
    dx, dy = (1 if cx == 0 else -1), (1 if cy == 0 else -1)
    k = 1
    while k * (k + 1) // 2 < pieces:
        k += 1
    cells = [cell(cx + dx * x, cy + dy * y) for y in range(k) for x in range(k - y)]
    return cells[:pieces]


known = {}


def my_block(color, positions):
    """Which block of the positions is this colour's: the one nearest its start corner at its first
    move of the game (the search is started anew for each game, also on a mid board)."""
    if color not in known:
        hx, hy = target(COLORS[COLORS.index(color) ^ 1])

        def distance(b):
            cells = [xy(p) for p in positions[b * pieces:(b + 1) * pieces] if p != "0"]
            return sum(max(abs(x - hx), abs(y - hy)) for x, y in cells) / max(len(cells), 1)

        known[color] = min(range(len(positions) // pieces), key=distance)
    return known[color]


def choose(color, die, positions):
    b = my_block(color, positions)
    mine = positions[b * pieces:(b + 1) * pieces]
    alive = [i + 1 for i, p in enumerate(mine) if p != "0"]
    if die in alive:
        movable = [die]
    else:
        movable = [max([i for i in alive if i < die], default=None), min([i for i in alive if i > die], default=None)]
        movable = [i for i in movable if i is not None]
    tx, ty = target(color)
    best = None
    for piece in movable:
        x, y = xy(mine[piece - 1])
        sx, sy = (tx > x) - (tx < x), (ty > y) - (ty < y)
        for nx, ny in ((x + sx, y + sy), (x + sx, y), (x, y + sy)):
            if (nx, ny) == (x, y) or not (0 <= nx < size and 0 <= ny < size):
                continue
            to = cell(nx, ny)
            capture = to in positions and to not in mine
            score = (-(to == cell(tx, ty)), -capture, max(abs(tx - nx), abs(ty - ny)), to in mine)
            if best is None or score < best[0]:
                best = (score, "%s %s" % (mine[piece - 1], to))
    return best[1]


def answer(line):
    global size, pieces, players
    words = line.split()
    if not words:
        return None
    if words[0] == "name":
        return "SampleSearch"
    if words[0] == "version":
        return "1.0"
    if words[0] == "board_setting":
        size, pieces, players = int(words[1]), int(words[2]), int(words[3])
        return "ok"
    if words[0] == "time_setting":
        return "ok"
    if words[0] == "ini":
        return " ".join(start_cells(words[1]))
    if words[0] == "get":
        return choose(words[1], int(words[2]), words[3:])
    if words[0] == "exit":
        sys.exit(0)
    return "unknown"


def main():
    if len(sys.argv) > 2 and sys.argv[1] == "--connect":
        host, port = sys.argv[2].split(":")
        sock = socket.create_connection((host, int(port)))
        reader, writer = sock.makefile("r"), sock.makefile("w")
    else:
        reader, writer = sys.stdin, sys.stdout
    for line in reader:
        reply = answer(line)
        if reply is not None:
            writer.write(reply + "\n")
            writer.flush()


if __name__ == "__main__":
    main()
