package garrovia.app;

import java.util.Arrays;

public class Solution
{
    /**
     * The largest sum of two different elements of nums that is still less than k, or -1 when no
     * pair is. For {34, 23, 1, 24, 75, 33, 54, 8} and 60 the answer is 58 (34 + 24). nums is not
     * changed.
     */
    public int twoSumLessThanK(int[] nums, int k)
    {
        int[] sorted = Arrays.copyOf(nums, nums.length);
        Arrays.sort(sorted);
        int best = -1;
        int low = 0;
        int high = sorted.length - 1;
        // Two pointers over the sorted copy: a sum that is too large moves the high end down, any
        // other moves the low end up after it has been counted.
        while (low < high)
        {
            long sum = (long) sorted[low] + sorted[high];
            if (sum < k)
            {
                best = Math.max(best, (int) sum);
                low++;
            }
            else
            {
                high--;
            }
        }
        return best;
    }
}
