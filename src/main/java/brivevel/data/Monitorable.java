package brivevel.data;

/**
 * Marks a model that is kept up to date and can be watched for changes.
 */
public interface Monitorable
{
}
