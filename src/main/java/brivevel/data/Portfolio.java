package brivevel.data;

/**
 * The owner of purchased shares.
 */
public class Portfolio
{
}
