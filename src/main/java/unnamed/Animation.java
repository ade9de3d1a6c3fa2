/*
 * Holds the playback state of one animation: which sequence is playing, the frame offset within
 * it, the time spent on that frame and how play continues at the ends. start resets that state for
 * a sequence, update advances it by elapsed time using each frame's duration from the frame set,
 * and currentFrame and draw turn the offset into an absolute frame of that set. The ending mode
 * picks stop, wrap or reverse, and a positive repeat count stops play after that many ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a range of frames from a AnimationSet. Each entry in sequences holds the first and last frame
 * index, and frameIndex counts from that first index.
 */
public final class Animation
{
    public AnimationSet frameSet = new AnimationSet();
    public short[][] sequences;
    public byte sequenceIndex;
    /**
     * Offset from the sequence's first frame, always read together with
     * sequences[sequenceIndex][0].
     */
    public short frameIndex;
    private long elapsed;
    public short minFrame;
    public short maxFrame;
    /**
     * Set to 1 by start; mode 3 flips it between 1 and -1 to play back and forth.
     */
    public byte step;
    private byte mode;
    /**
     * Ends left before playback stops; a negative value such as -1 never counts down, so play goes
     * on until start is called again.
     */
    private byte repeatCount;
    /**
     * Offset left showing when play stops; start sets it to the last frame.
     */
    public short startFrame;
    public boolean playing;
    public MovingPoint position = new MovingPoint();
    
    public final void copyFrom(Animation anim)
    {
        this.frameSet = new AnimationSet();
        this.frameSet.copyFrom(anim.frameSet);
        if( anim.sequences!=null )
        {
            this.sequences = new short[anim.sequences.length][];
            // Only the outer array is new; the two-entry rows are shared with anim.
            System.arraycopy(anim.sequences,0,this.sequences,0,anim.sequences.length);
        }
        this.sequenceIndex = anim.sequenceIndex;
        this.frameIndex = anim.frameIndex;
        this.elapsed = anim.elapsed;
        this.minFrame = anim.minFrame;
        this.maxFrame = anim.maxFrame;
        this.step = anim.step;
        this.mode = anim.mode;
        this.repeatCount = anim.repeatCount;
        this.startFrame = anim.startFrame;
        this.playing = anim.playing;
    }
    
    public final void setFrames(short[][] sequences, AnimationSet frameSet)
    {
        this.sequences = sequences;
        this.frameSet = frameSet;
    }
    
    /**
     * Builds a single sequence that spans every frame of the frame set's first sequence, from 0 to
     * its length minus one.
     */
    public final void setFrameSet(AnimationSet frameSet)
    {
        this.sequences = new short[1][];
        this.sequences[0] = new short[2];
        this.sequences[0][0] = 0;
        this.sequences[0][1] = (short)(frameSet.sequences[0].frames.length-1);
        this.frameSet = frameSet;
    }
    
    public final void start( int sequenceIndex, int mode, int repeatCount )
    {
        this.sequenceIndex = (byte)sequenceIndex;
        this.elapsed = 0L;
        this.frameIndex = 0;
        this.minFrame = 0;
        // For a row of {4, 9}, maxFrame is 5, so offsets 0 to 5 show frames 4 to 9.
        this.maxFrame = (short)(this.sequences[this.sequenceIndex][1]-this.sequences[this.sequenceIndex][0]);
        this.mode = (byte)mode;
        this.repeatCount = (byte)repeatCount;
        this.playing = true;
        this.step = 1;
        this.startFrame = this.maxFrame;
    }
    
    public final void update( long delta, int sequence )
    {
        if( this.playing )
        {
            elapsed+=delta;
            short index=(short)(this.sequences[this.sequenceIndex][0]+frameIndex);
            // The duration is looked up in the sequence passed in, which can differ from
            // sequenceIndex; time beyond that duration is dropped when elapsed resets to 0.
            if( elapsed > frameSet.sequences[sequence].frames[index].duration )
            {
                elapsed=0;
                // The step is applied before the range check, so an offset past either end
                // triggers the mode's handling.
                if( (frameIndex+=step) < minFrame || frameIndex > maxFrame )
                {
                    switch( mode )
                    {
                        // Mode 1 stops on startFrame, mode 2 wraps to minFrame.
                        case 1: frameIndex=startFrame; playing=false; break;
                        case 2: frameIndex=minFrame; break;
                        // Mode 3 reverses: with maxFrame 5, offset 6 becomes 6 + 2 * -1 = 4, then
                        // is clamped into range.
                        case 3: step = (byte)(-step); frameIndex+=(step<<1); frameIndex=(short)Math.max(frameIndex, minFrame); frameIndex=(short)Math.min(frameIndex, maxFrame); break;
                        default: break;
                    }
                    // Each end reached counts down a positive repeatCount; at 0 play stops on
                    // startFrame and mode is cleared.
                    if( repeatCount>0 ) 
                    {
                        repeatCount--;
                        if( repeatCount<=0 )
                        {
                            mode=0;
                            frameIndex=startFrame;
                            playing=false;
                        }
                    }
                }
            }
        }
    }
    
    public final int currentFrame()
    {
        // Absolute frame in the frame set: sequence start plus offset.
        return this.sequences[sequenceIndex][0]+frameIndex;
    }
    
    public final void draw(Graphics g, int x, int y) 
    {
        this.frameSet.draw( g, 0, currentFrame(), x, y, 3, 0 );
    }
}
