/*
 * Numeric action codes 22 to 35 for this game, with display names indexed by code minus 20.
 */
package ewn;

import client.Action;

public class EWN_Action extends Action
{
    public final static short
        InitialSetting = 22,
        InitialPosition = 23,
        InitialBoard = 24,
        GameStart = 25,
        Move = 26,
        Open = 27,
        GameResult = 28,
        GetBoardEndingRecord = 29,
        GameFinish = 30,
        Resign = 31,
        DrawOffer = 32,
        Abort = 33,
        Undo = 34,
        askNum = 35;
    
    /**
     * Indices 0 and 1 are empty placeholders, so code 22 (InitialSetting) maps to index 2 and code
     * 35 (askNum) maps to index 15.
     */
    public final static String[] EWN_ActionName =
        {
            "",
            "",
            "InitialSetting",
            "InitialPosition",
            "InitialBoard",
            "GameStart",
            "Move",
            "Open",
            "GameResult",
            "GetBoardEndingRecord",
            "GameFinish",
            "Resign",
            "DrawOffer",
            "Abort",
            "Undo",
            "askNum"
        };
}
