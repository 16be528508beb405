/*
 * A mutable boolean flag, false unless set, that holders can share and change through its setters.
 */
package ewn;

class BooleanHolder
{
    private boolean canRunning;
    
    BooleanHolder(boolean b)
    {
        this.canRunning = b;
    }
    
    BooleanHolder()
    {
    }
    
    void setTrue()
    {
        canRunning = true;
    }
    
    void setFalse()
    {
        canRunning = false;
    }
    
    boolean getValue()
    {
        return canRunning;
    }
}
