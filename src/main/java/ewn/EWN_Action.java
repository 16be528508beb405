package ewn;

import client.Action;

public class EWN_Action extends Action
{
    public final static short
        InitialSetting = (short)22,
        InitialPosition = (short)23,
        InitialBoard = (short)24,
        GameStart = (short)25,
        Move = (short)26,
        Open = (short)27,
        GameResult = (short)28,
        GetBoardEndingRecord = (short)29,
        GameFinish = (short)30,
        Resign = (short)31,
        DrawOffer = (short)32,
        Abort = (short)33,
        Undo = (short)34,
        askNum = (short)35;
    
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
