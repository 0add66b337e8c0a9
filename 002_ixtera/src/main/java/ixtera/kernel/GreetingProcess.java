package ixtera.kernel;

import java.util.Random;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.ResultsManager;

/**
 * Example {@link KernelProcess} that selects one element from a predefined list of greetings
 * according to a seed.
 * @see ixtera.shell.GreetingManager
 */
public class GreetingProcess implements KernelProcess<String>
{
    /**
     * Adding, removing or reordering entries changes which greeting a given seed selects.
     */
    private static final String[] greetings = {"Hello", "Hi", "Hallo", "Guten tag", "Grüezi"};

    /**
     * Seeded once in the constructor, so equal seeds give equal sequences; each run call advances
     * it, so repeated runs may pick different greetings.
     */
    private final Random rand;

    /**
     * Creates a new greeting process that uses a random number generator based on a given seed.
     *
     * @param seed
     *   random number generator seed
     */
    public GreetingProcess(long seed)
    {
        // create a new random number generator with the given seed
        this.rand = new Random(seed);
    }

    @Override
    public void run(ResultsManager<String> resultsManager)
    {
        // pick a random index in the [0, greetings.length) range.
        int index = rand.nextInt(greetings.length);

        // add the given greeting to the results manager.
        // this basically writes its data out: the client of this process can later retrieve the
        // given results.
        resultsManager.addData(greetings[index]);
    }
}
