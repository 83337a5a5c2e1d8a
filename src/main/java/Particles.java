/*
 * Runs a fixed pool of 24 particles in 1/16-pixel coordinates. spawn fills up to eight free slots
 * at one point, each taking the next of eight directions. draw renders, moves and ages every live
 * particle, freeing it after ten draws, and reset clears the pool and the burst counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Particles
{

    public final void reset()
    {
       burstCount = 0;
        for(int i = 0; i < 24; i++)
            particleLife[i] = 0;

    }

    public final void spawn(int x, int y)
    {
        int i = 0;
        for(int j = 0; j < 24; j++)
            if(particleLife[j] == 0)
            {
                // positions are kept in 1/16 pixel units
                particlePos[j][0] = x << 4;
                particlePos[j][1] = y << 4;
                particleVel[j][0] = velocityX[velocityIndex];
                particleVel[j][1] = velocityY[velocityIndex];
                particleLife[j] = 1;
                velocityIndex = (velocityIndex + 1) % 8;
                // burstCount grows only when all eight were placed; with fewer free slots a
                // partial burst is left uncounted.
                if(++i == 8)
                {
                    burstCount++;
                    return;
                }
            }

    }

    public final void draw()
    {
        for(int i = 0; i < 24; i++)
            if(particleLife[i] > 0)
            {
                Display.graphics.drawImage(particleImage, particlePos[i][0] >> 4, particlePos[i][1] >> 4, Graphics.HCENTER | Graphics.VCENTER);
                particlePos[i][0] += particleVel[i][0];
                particlePos[i][1] += particleVel[i][1];
                particleLife[i]++;
                // Life runs 1 to 10, so each particle is drawn ten times.
                if(particleLife[i] > 10)
                    particleLife[i] = 0;
            }

    }

    /**
     * Axis speeds of 50 and diagonals of 35 per axis give similar speeds of about 3 px per draw.
     */
    private static byte velocityX[] = {
        0, 50, 0, -50, 35, -35, -35, 35
    };
    private static byte velocityY[] = {
        -50, 0, 50, 0, 35, 35, -35, -35
    };
    private int particlePos[][] = new int[24][2];
    private int particleVel[][] = new int[24][2];
    private int particleLife[] = new int[24];
    Image particleImage;
    private int velocityIndex = 0;
    int burstCount = 0;
}
